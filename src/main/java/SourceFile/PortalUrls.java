/*
 * Holds the application's routes as static template constants, each made from a path segment and
 * its ordered request parameters. Plain, no-language, indexed, JSON-RPC, API and logo templates
 * differ by class. The indexed ones all start with PersonIdParam.defaultParam. The static helpers
 * derive the base URL either from the "portal.url" config entry or from the portal URL setting of
 * the default evaluation. setBaseUrl validates a new base URL and stores it, and buildSignature
 * puts the base URL into a signed remote-check URL.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.GraphicsEnvironment;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PortalUrls {
	private static final Logger LOGGER = Logger.getLogger(PortalUrls.class.getName());

	/**
	 * NoLanguageUrlTemplate is used here for the favicon, the static images and the startup-error
	 * page.
	 */
	public static final UrlTemplate FAVICON = new NoLanguageUrlTemplate("favicon", RequestParams.sizeParam);
	public static final UrlTemplate IMG_STATIC = new NoLanguageUrlTemplate("imgstatic", RequestParams.nameParam);
	public static final UrlTemplate LOGIN = new UrlTemplate("login");
	public static final UrlTemplate HOME = new UrlTemplate("home");
	public static final UrlTemplate STARTUP_ERROR = new NoLanguageUrlTemplate("startuperr");
	public static final UrlTemplate EXCEPTION_MAIL_TEST = new UrlTemplate("exceptionmailtest");

	public static final UrlTemplate LIST = new UrlTemplate("l", RequestParams.defaultKey,
			RequestParams.previewFlag);
	public static final UrlTemplate ICONS = new UrlTemplate("I", RequestParams.defaultKey);
	public static final UrlTemplate RESOURCE = new UrlTemplate("r");
	public static final UrlTemplate ASSET = new UrlTemplate("a", RequestParams.defaultKey);

	public static final UrlTemplate SESSION = new UrlTemplate("sl", RequestParams.defaultKey);
	public static final UrlTemplate QR_LOGIN = new UrlTemplate("qrl", RequestParams.defaultKey);

	public static final UrlTemplate IMAGE_RESOURCE = new UrlTemplate("ir", RequestParams.defaultKey,
			RequestParams.previewFlag);
	public static final UrlTemplate THANK_YOU = new UrlTemplate("ty");
	public static final UrlTemplate TERMS = new UrlTemplate("y");
	public static final UrlTemplate ABOUT = new UrlTemplate("about");
	public static final UrlTemplate NOT_FOUND = new UrlTemplate("404");
	public static final UrlTemplate STATUS = new UrlTemplate("s");
	/**
	 * In buildSignature, longParam carries the current time and tokenKey carries the token signed
	 * over that time and the ids.
	 */
	public static final UrlTemplate REMOTE_CHECK = new UrlTemplate("rmc", RequestParams.idsParam,
			RequestParams.longParam, RequestParams.tokenKey);
	public static final UrlTemplate ERROR_PAGE = new UrlTemplate("ew");
	public static final UrlTemplate RATE_LIMIT = new UrlTemplate("rl");
	public static final UrlTemplate REDIRECT = new UrlTemplate("redirect");
	public static final UrlTemplate QUESTION_DATA = new UrlTemplate("qd");
	public static final UrlTemplate SEND_TEST_MAIL = new UrlTemplate("sendtestmail", RequestParams.recipientParam,
			RequestParams.longParam, RequestParams.tokenKey);

	/**
	 * Every IndexedUrlTemplate here takes PersonIdParam.defaultParam as its first parameter,
	 * followed by route-specific ones.
	 */
	public static final IndexedUrlTemplate REALTIME_CHECK = new IndexedUrlTemplate("rtc", PersonIdParam.defaultParam,
			RequestParams.emptyParam);
	public static final IndexedUrlTemplate CONFIG = new IndexedUrlTemplate("c", PersonIdParam.defaultParam,
			PersonIdParam.rawOptionalParam);
	public static final IndexedUrlTemplate QUERY_STRING = new IndexedUrlTemplate("qs", PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate ERROR = new IndexedUrlTemplate("error", PersonIdParam.defaultParam,
			RequestParams.errorKey);
	public static final IndexedUrlTemplate CONFIG_ERROR = new IndexedUrlTemplate("ce", PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate BASE = new IndexedUrlTemplate("b", PersonIdParam.defaultParam,
			RequestParams.previewFlag);
	public static final IndexedUrlTemplate SCREEN_CHECK = new IndexedUrlTemplate("sc", PersonIdParam.defaultParam,
			RequestParams.previewFlag);
	public static final IndexedUrlTemplate IMPRESSUM = new IndexedUrlTemplate("impressum",
			PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate PARTIAL_IMPRESSUM = new IndexedUrlTemplate("teilbereichsimpressum",
			PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate DATA_PROTECTION = new IndexedUrlTemplate("ds",
			PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate DATA_PROTECTION_AREA = new IndexedUrlTemplate("dsarea",
			PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate ACCESSIBILITY = new IndexedUrlTemplate("acc", PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate ACCESSIBILITY_AREA = new IndexedUrlTemplate("accarea",
			PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate ZONE = new IndexedUrlTemplate("z", PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate EDIT = new IndexedUrlTemplate("e", PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate FEEDBACK = new IndexedUrlTemplate("f", PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate HELP = new IndexedUrlTemplate("h", PersonIdParam.defaultParam);
	public static final IndexedUrlTemplate REPORT = new IndexedUrlTemplate("r", PersonIdParam.defaultParam,
			PersonIdParam.personIdParam, RequestParams.resultVizParam, RequestParams.tutorFlag);
	public static final UrlTemplate APIDOC_LOGIN = new UrlTemplate("apidoc-login", RequestParams.defaultKey);
	public static final UrlTemplate APIDOC = new UrlTemplate("apidoc");
	public static final UrlTemplate APPSTORE = new UrlTemplate("appstore");

	public static final UrlTemplate EVENT = new UrlTemplate("ev", RequestParams.defaultKey);
	public static final UrlTemplate EXAM = new UrlTemplate("exam", RequestParams.defaultKey,
			RequestParams.previewFlag);
	public static final IndexedUrlTemplate START = new IndexedUrlTemplate("start", PersonIdParam.defaultParam,
			RequestParams.previewFlag);
	public static final UrlTemplate KEY_CHECK = new UrlTemplate("kc");
	public static final UrlTemplate INFO = new UrlTemplate("info");
	public static final IndexedUrlTemplate END = new IndexedUrlTemplate("end", PersonIdParam.defaultParam,
			RequestParams.previewFlag);

	/**
	 * JSON-RPC template addressed by hash and version parameters.
	 */
	public static final JsonRpcUrlTemplate KO = new JsonRpcUrlTemplate("ko", RequestParams.hashParam,
			RequestParams.versionParam);
	public static final IndexedUrlTemplate PROCTORIO_TAKE = new IndexedUrlTemplate(
			"proctorio/take", PersonIdParam.defaultParam,
			RequestParams.nameParam, RequestParams.longParam, RequestParams.tokenKey);
	public static final IndexedUrlTemplate PROCTORIO_REVIEW = new IndexedUrlTemplate(
			"proctorio/review", PersonIdParam.defaultParam,
			RequestParams.areaParam, RequestParams.settingsParam, RequestParams.longParam, RequestParams.tokenKey);

	/**
	 * This literal set is not derived from the constants in this class, so adding a route constant
	 * does not add its name here. It also lists names such as "js" and "css" that no constant here
	 * uses.
	 */
	public static Set<String> ROUTE_NAMES = Set.of("home", "exam", "start", "kc",
			"info", "end", "ko",
			"proctorio", "b", "impressum", "ds", "ce", "rmc", "rtc", "exceptionmailtest", "redirect", "error",
			"js", "css", "images", "remote", "404", "imgcomment", "result", "maintenance", "export", "token");

	/**
	 * v2 and v3 each share one path between an account template and a REST template, and v3 also
	 * has a token-based one.
	 */
	public static final AccountUrlTemplate API_V2 = new AccountUrlTemplate("api/v2");
	public static final ApiUrlTemplate API_V2_REST = new ApiUrlTemplate("api/v2");

	public static final AccountUrlTemplate API_V3 = new AccountUrlTemplate("api/v3");
	public static final ApiUrlTemplate API_V3_REST = new ApiUrlTemplate("api/v3");
	public static final AuthTokenUrlTemplate API_V3_LEGACY = new AuthTokenUrlTemplate("api/v3");

	public static final UrlTemplate ACCOUNT = new UrlTemplate("account");

	public static final UrlTemplate AREA_EDIT = new UrlTemplate("areaedit");

	public static final UrlTemplate AREA_SELECTION = new UrlTemplate("areaselection");

	public static final UrlTemplate COORD = new UrlTemplate("coord");

	public static final UrlTemplate POOL = new UrlTemplate("pool");

	/**
	 * These route classes override usesLanguagePrefix to return false.
	 */
	public static final IndexedUrlTemplate IMG_QUEST = new ImgQuestRoute("imgquest", PersonIdParam.defaultParam,
			RequestParams.langParam);

	public static final IndexedUrlTemplate IMG_DOC = new ImgDocRoute("imgdoc", PersonIdParam.defaultParam,
			RequestParams.nameParam);

	public static final IndexedUrlTemplate FONT_DOC = new FontDocRoute("fontdoc", PersonIdParam.defaultParam,
			RequestParams.nameParam);

	public static final IndexedUrlTemplate JS_DOC = new JsDocRoute("jsdoc", PersonIdParam.defaultParam,
			RequestParams.nameParam);

	public static IndexedUrlTemplate DYN_CSS = new DynCssRoute("dyncss", PersonIdParam.defaultParam);

	public static SizedLanguageTemplate LOGO = new SizedLanguageTemplate("logo");

	public static SizedLanguageTemplate RIGHT_LOGO = new SizedLanguageTemplate("rightlogo");

	public static SizedLanguageTemplate LEFT_LOGO = new SizedLanguageTemplate("leftlogo");

	/**
	 * An empty config value gives "". Otherwise one trailing slash is ensured, so ".../app"
	 * becomes ".../app/".
	 */
	public static String getPortalUrl() {
		String portalUrl = Config.getString("portal.url");
		if (Stuff.isEmpty(portalUrl)) {
			return "";
		}
		if (!portalUrl.endsWith("/")) {
			portalUrl += "/";
		}
		return portalUrl;
	}

	@NotNull
	public static String getBaseUrl() {
		// When no distribution type is set and the application is not yet initialized, the raw
		// config value is used. After that, the portal setting of the default evaluation is used.
		if (Initializer.getDistributionType() == null && !Application.isInitialized()) {
			return getPortalUrl();
		}

		String portalUrl = PortalSettings.portalUrl.readValue(Evaluation.getDefault());
		if (Stuff.isBlank(portalUrl, true)) {
			return "";
		}
		// Strips "app" only at the very end, so ".../app" becomes ".../" but ".../app/" is kept
		// unchanged.
		portalUrl = portalUrl.replaceFirst("app$", "");
		if (!portalUrl.startsWith("http")) {     // catches http and https
			portalUrl = "http://" + portalUrl;
		}
		if (!portalUrl.endsWith("/")) {
			portalUrl += "/";
		}
		return portalUrl;
	}

	/**
	 * An empty value passes both checks and is written, which clears the base URL. A rejected
	 * value is logged at SEVERE, is also shown in a dialog when a display is available, and
	 * nothing is written.
	 */
	public static void setBaseUrl(@NonNls String basisUrl) {
		if (!Stuff.isEmpty(basisUrl) && !Stuff.isValidUrl(basisUrl)) {
			if (!GraphicsEnvironment.isHeadless()) {
				GuiFactory.showErrorDialog("Basis-URL: ungültig", "Die Basis-URL ist syntaktisch nicht korrekt.");
			}
			LOGGER.log(Level.SEVERE, "bad Basis-URL ignored: " + basisUrl);
			return;
		}

		if (Initializer.isKlopsOrKlaus() && !Config.getBoolean("klops.allow.http") &&
				!Stuff.isEmpty(basisUrl) && !basisUrl.toLowerCase().matches("^https://.*")) {
			if (!GraphicsEnvironment.isHeadless()) {
				GuiFactory.showErrorDialog("Basis-URL: nur HTTPS erlaubt", "Der Prüfungsserver muss per HTTPS angesprochen werden.");
			}
			LOGGER.log(Level.SEVERE, "bad Klops-Basis-URL ignored: " + basisUrl);
			return;
		}

		// Under Klaus the value is also stored in "portal.url", the config entry that getPortalUrl
		// and the early branch of getBaseUrl read.
		PortalSettings.portalUrl.writeValue(Evaluation.getDefault(), basisUrl);
		if (Initializer.isKlaus()) {
			Config.setString("portal.url", basisUrl);
		}
	}

	public static String getRemoteUrl() {
		// getBaseUrl ends in "/" or is "", so an unset base yields just "remote".
		return getBaseUrl() + "remote";
	}

	/**
	 * The same timestamp goes into both the long parameter and the signed token, so both are built
	 * from one value. The ids are encoded in the set's iteration order, and build receives null as
	 * its first argument.
	 */
	public static String buildSignature(Set<Evaluation> evals) {
		long now = System.currentTimeMillis();
		String ids = IdListParam.encodeIds(
				StreamEx.of(evals).map(Evaluation::getId).toList());

		return REMOTE_CHECK.build(null, ids, now,
				TokenParam.signedToken(now, ids));
	}
}
