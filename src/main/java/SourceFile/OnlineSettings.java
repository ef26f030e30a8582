/*
 * Holds the online-survey settings as static setting objects and exposes them through one shared
 * instance, whose getParams hands the whole array to the BaseParamGroup machinery. The settings
 * cover the base-URL redirect and home text, CSS, the HTML fragments for head, login, confirm,
 * summary, immediate-result and error pages, the simple-layout switches, the per-page language
 * switches and the logo. Static accessors read or write one setting for a given Evaluation, mostly
 * after casting it to TextStore. Text getters fall back to Language.CANONICAL_LANGUAGE when the
 * matching language switch is off. Layout getters return a setting's fallback text when simple
 * settings are in use, and each layout setter also stores a keyed hash of the new text in a paired
 * validation-override setting that the isXxxMatching methods compare against later.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Groups the settings for BaseParamGroup by overriding getParams, getDescription and shortTitle;
 * everything else is static and keyed by the Evaluation passed in.
 */
public class OnlineSettings extends BaseParamGroup
{
    /**
     * Public so other code can read the redirect switch directly; the HTML help text says that
     * with the switch on but no target, the page comes out empty.
     */
    public static final YesNoSetting2 homeUseRedirect = new YesNoSetting2("qpHomeUseRedirect",
            "Umleitung auf andere Webseite", false,
            "<html><p>Wenn diese Option aktiv ist, werden Teilnehmende, die die Basis-URL aufrufen auf die Webseite umgeleitet, " +
                    "die unter \"Umleitungsziel\" angegeben ist.</p>" +
                    "<p>Das kann zum Beispiel passieren, wenn jemand versucht, mit seinem Browser einen Teil der " +
                    "URL anzusprechen, ohne die Parameter, die auf eine Login- oder Fragebogenseite einer bestimmten Befragung führen.</p>" +
                    "<p>Wenn Sie die Option \"Umleitung auf andere Webseite\" wählen ohne ein \"Umleitungsziel\"anzugeben, erscheint eine leere Seite.</p></html>",
            AcceptAllFilter.INSTANCE);

    /**
     * The default provider returns null for every evaluation and language, so there is no target
     * until one is set.
     */
    public static final TextSetting2 homeRedirectUrl = new TextSetting2("qpHomeRedirectUrl", "Umleitungsziel",
            (eval, lang) -> null, "", AcceptAllFilter.INSTANCE);

    /**
     * The default is built inside a lambda, so Initializer.getAppIdentifier() is called when a
     * default is requested, not when this class is loaded.
     */
    public static final StringSetting2 homeText = new StringSetting2("qpHomeText",
            "Text bei Aufruf der Basis-URL",
            (eval, lang) -> Initializer.getAppIdentifier() + " erfolgreich installiert, bitte konfigurieren Sie die Installation mit Hilfe des Koordinationskontos",
            AcceptAllFilter.INSTANCE,
            (eval) -> "<html><p>Dieser Text wird Teilnehmenden angezeigt, wenn die Basis-URL ohne Parameter aufgerufen "
                    + "wird und die Option \"Umleitung auf andere Webseite\" nicht gewählt ist.</p><p>Das kann zum Beispiel "
                    + "passieren, wenn jemand versucht, mit seinem Browser einen Teil der "
                    + "URL anzusprechen, ohne die Parameter, die auf eine Login- oder Fragebogenseite einer bestimmten "
                    + "Befragung führen.</p>"
                    + "<p>Zur Gestaltung des Textes kann HTML verwendet werden.</p>" +
                    HelpPages.getLinkSyntaxHint(true) + "</html>");

    /**
     * The default CSS is computed per evaluation by WebStylesQuestor, while setDefaultWebCss can
     * register an explicit default for the default language.
     */
    private static final StringSetting2 webCss = new StringSetting2("webEvalCss",
            "Stilkonfiguration der Onlinebefragung", (eval, lang) -> WebStylesQuestor.getInstance().buildCssForDefault(eval),
            null, AcceptAllFilter.INSTANCE);

    /**
     * Starts from DefaultTexts.pageTemplate; whether a default is registered here decides
     * isSimpleSettingsUsed for root and global evaluations and the default of useSimpleSettings.
     */
    private static final ExtendedStringSetting webHead = new ExtendedStringSetting("qpWebHead", "HTML-Fragment: Kopf", DefaultTexts.pageTemplate,
            null, false, AcceptAllFilter.INSTANCE);

    /**
     * Stores a keyed hash of the head fragment, not HTML; setWebHead writes it and
     * isWebHeadMatching reads it.
     */
    private static final ExtendedStringSetting webHeadValidationOverride = new ExtendedStringSetting("qpWebHeadValidationOverride",
            "Validierung überschrieben für HTML-Fragment: Kopf", "", null, false, AcceptAllFilter.INSTANCE);

    private static final ExtendedStringSetting webWelcome = new ExtendedStringSetting("qpWebWelcome", "Willkommenstext", "",
            null, false, AcceptAllFilter.INSTANCE);

    /**
     * The default thank-you body is fetched lazily from DefaultTexts on each request for a
     * default.
     */
    private static final ExtendedStringSetting webThankYou = new ExtendedStringSetting("qpWebThankYou", "Abschlusstext",
            (eval, lang) -> DefaultTexts.getFinishBody(),
            null, false, AcceptAllFilter.INSTANCE);

    /**
     * The default summary message is a fixed marker string, returned unchanged for every
     * evaluation and language.
     */
    private static final ExtendedStringSetting webSummaryMessage = new ExtendedStringSetting("qpWebSummaryMessage", "Prüfseitentext",
            (eval, lang) -> "$$htmlquittung$$", null, false, AcceptAllFilter.INSTANCE);

    private static final ExtendedStringSetting webIrText = new ExtendedStringSetting("qpWebIrText", "Auswertungsseite", "",
            null, false, AcceptAllFilter.INSTANCE);

    /**
     * Defaults to true, unlike the other custom-layout switches that have no custom default.
     */
    private static final YesNoSetting2 customLayoutLoginAlwaysShow = new YesNoSetting2("qpWebCustomLayoutQuestorLoginAlwaysShow",
            "Custom Login-/Willkommensseite immer anzeigen", true, AcceptAllFilter.INSTANCE);

    /**
     * The default login body comes from DefaultTexts and is what getCustomLoginLayout returns
     * through getFallbackText in simple mode.
     */
    private static final ExtendedStringSetting customLayoutLogin = new ExtendedStringSetting("qpWebCustomLayoutQuestorLogin",
            "HTML-Fragment: Login", (eval, lang) -> DefaultTexts.getLoginPageBody(), null, false, AcceptAllFilter.INSTANCE);

    private static final ExtendedStringSetting customLayoutLoginValidationOverride = new ExtendedStringSetting("qpWebCustomLayoutQuestorLoginValidationOverride",
            "Validierung überschrieben für HTML-Fragment: Login", "", null, false, AcceptAllFilter.INSTANCE);

    /**
     * The default is produced by getThankYouPlainText, so the confirm-page default follows the
     * current thank-you text, including the receipt markers added by addSummaryMarkers.
     */
    private static final ExtendedStringSetting customLayoutConfirm = new ExtendedStringSetting("qpWebCustomLayoutQuestorConfirm",
            "HTML-Fragment: Abschlusseite", OnlineSettings::getThankYouPlainText, null, false, AcceptAllFilter.INSTANCE);

    private static final ExtendedStringSetting customLayoutConfirmValidationOverride = new ExtendedStringSetting("qpWebCustomLayoutQuestorConfirmValidationOverride",
            "Validierung überschrieben für HTML-Fragment: Abschlusseite", "", null, false, AcceptAllFilter.INSTANCE);
    /**
     * Hash partner of customLayoutSummary, written by setSummaryLayout and read by
     * isSummaryLayoutMatching.
     */
    private static final ExtendedStringSetting customLayoutSummaryValidationOverride = new ExtendedStringSetting("qpWebCustomLayoutQuestorSummaryValidationOverride",
            "Validierung überschrieben für HTML-Fragment: Prüfseite", "", null, false, AcceptAllFilter.INSTANCE);

    private static final ExtendedStringSetting customLayoutSummary = new ExtendedStringSetting("qpWebCustomLayoutQuestorSummary",
            "HTML-Fragment: Prüfseite", (eval, lang) -> DefaultTexts.getSummaryBody(), null, false, AcceptAllFilter.INSTANCE);

    /**
     * This immediate-result fragment has a validation-override partner, but no setter here writes
     * that partner.
     */
    private static final ExtendedStringSetting customLayoutImmediateResult = new ExtendedStringSetting("qpWebCustomLayoutImmediateResult",
            "HTML-Fragment: Auswertungsseite", (eval, lang) -> DefaultTexts.getImmediateResultBody(), null, false, AcceptAllFilter.INSTANCE);

    private static final ExtendedStringSetting customLayoutImmediateResultValidationOverride = new ExtendedStringSetting("qpWebCustomLayoutImmediateResultValidationOverride",
            "Validierung überschrieben für HTML-Fragment: Auswertungsseite", "", null, false, AcceptAllFilter.INSTANCE);

    /**
     * The default error block comes from DefaultTexts; setErrorPageTranslations can replace the
     * defaults per language.
     */
    private static final ExtendedStringSetting customLayoutErrorPage = new ExtendedStringSetting("qpWebCustomLayoutErrorPage",
            "HTML-Fragment: Fehlerseite", (eval, lang) -> DefaultTexts.getErrorBlock(), null, false, AcceptAllFilter.INSTANCE);

    private static final ExtendedStringSetting customLayoutErrorPageValidationOverride = new ExtendedStringSetting("qpWebCustomLayoutErrorPageValidationOverride",
            "Validierung überschrieben für HTML-Fragment: Fehlerseite", "", null, false, AcceptAllFilter.INSTANCE);

    /**
     * The default is true when there is no evaluation or no head default is registered, so without
     * an explicit value an evaluation uses the simple layout until a head template exists.
     */
    private static final YesNoSetting2 useSimpleSettings = new YesNoSetting2("qpWebUseSimpleSettings", "Einfaches Web-Layout benutzen",
            (eval, lang) -> eval == null || !webHead.hasDefault(), "", AcceptAllFilter.INSTANCE);
    private static final YesNoSetting2 useEmbeddedLayout = new YesNoSetting2("qpWebUseEmbeddedLayout", "Eingebundene Befragung",
            false, AcceptAllFilter.INSTANCE);

    /**
     * Each per-page simple-layout switch below defaults to true.
     */
    private static final YesNoSetting2 useSimpleLayoutErrorPage = new YesNoSetting2("qpWebUseSimpleLayoutErrorPage", "Einfache Fehlerseite benutzen",
            true, AcceptAllFilter.INSTANCE);

    private static final YesNoSetting2 useSimpleLayoutQuestorConfirm = new YesNoSetting2("qpWebUseSimpleLayoutQuestorConfirm",
            "Einfache Abschlussseite benutzen", true, AcceptAllFilter.INSTANCE);
    private static final YesNoSetting2 useSimpleLayoutQuestorSummary = new YesNoSetting2("qpWebUseSimpleLayoutQuestorSummary",
            "Einfache Prüfseite benutzen", true, AcceptAllFilter.INSTANCE);
    private static final YesNoSetting2 useSimpleLayoutQuestorLogin = new YesNoSetting2("qpWebUseSimpleLayoutQuestorLogin",
            "Einfache Loginseite benutzen", true, AcceptAllFilter.INSTANCE);

    /**
     * Language settings of this kind store a two-letter code string, by default the one of
     * Language.CANONICAL_LANGUAGE; the setters store Language.getTwoLetterCode().
     */
    private static final StringSetting2 simpleLayoutLanguage = new StringSetting2("qpWebSimpleLayoutLanguage",
            "Sprache des einfachen Layouts", Language.CANONICAL_LANGUAGE.getTwoLetterCode(), null, AcceptAllFilter.INSTANCE);

    /**
     * Each "different languages" switch defaults to false, so the matching getters use the
     * canonical language until the switch is turned on.
     */
    private static final YesNoSetting2 simpleLayoutUseLogoLanguage = new YesNoSetting2("qpWebSimpleLayoutUseLogoLanguage",
            "Unterschiedliche Sprachen für Logo", false, AcceptAllFilter.INSTANCE);

    private static final YesNoSetting2 simpleLayoutUseOnlineTitleLanguage = new YesNoSetting2("qpWebSimpleLayoutUseOnlineTitleLanguage",
            "Unterschiedliche Sprachen für Titel", false, AcceptAllFilter.INSTANCE);

    private static final YesNoSetting2 simpleLayoutUseWelcomeLanguage = new YesNoSetting2("qpWebSimpleLayoutUseWelcomeLanguage",
            "Unterschiedliche Sprachen für Willkommenstext", false, AcceptAllFilter.INSTANCE);

    private static final YesNoSetting2 simpleLayoutUseSummaryLanguage = new YesNoSetting2("qpWebSimpleLayoutUseSummaryLanguage",
            "Unterschiedliche Sprachen für Prüfseitentext", false, AcceptAllFilter.INSTANCE);

    private static final YesNoSetting2 simpleLayoutUseIrLanguage = new YesNoSetting2("qpWebSimpleLayoutUseIrLanguage",
            "Unterschiedliche Sprachen für Auswertungsseite", false, AcceptAllFilter.INSTANCE);

    private static final YesNoSetting2 simpleLayoutUseThankYouLanguage = new YesNoSetting2("qpWebSimpleLayoutUseThankYouLanguage",
            "Unterschiedliche Sprachen für Abschlusstext", false, AcceptAllFilter.INSTANCE);

    private static final StringSetting2 complexLoginHtmlLanguage = new StringSetting2("qpWebComplexLoginHtmlLanguage",
            "Sprache für Login-Html", Language.CANONICAL_LANGUAGE.getTwoLetterCode(), null, AcceptAllFilter.INSTANCE);
    private static final StringSetting2 complexSummaryHtmlLanguage = new StringSetting2("qpWebComplexSummaryHtmlLanguage",
            "Sprache für Prüfseite-Html", Language.CANONICAL_LANGUAGE.getTwoLetterCode(), null, AcceptAllFilter.INSTANCE);
    private static final YesNoSetting2 complexUseLoginHtmlLanguage = new YesNoSetting2("qpWebComplexUseLoginHtmlLanguage",
            "Unterschiedliche Sprachen für Login-Html", false, AcceptAllFilter.INSTANCE);

    private static final StringSetting2 complexConfirmHtmlLanguage = new StringSetting2("qpWebComplexConfirmHtmlLanguage",
            "Sprache für Abschluss-Html", Language.CANONICAL_LANGUAGE.getTwoLetterCode(), null, AcceptAllFilter.INSTANCE);

    private static final YesNoSetting2 complexUseConfirmHtmlLanguage = new YesNoSetting2("qpWebComplexUseConfirmHtmlLanguage",
            "Unterschiedliche Sprachen für Abschluss-Html", false, AcceptAllFilter.INSTANCE);

    private static final YesNoSetting2 complexUseSummaryHtmlLanguage = new YesNoSetting2("qpWebComplexUseSummaryHtmlLanguage",
            "Unterschiedliche Sprachen für Prüfseiten-Html", false, AcceptAllFilter.INSTANCE);

    private static final StringSetting2 complexErrorHtmlLanguage = new StringSetting2("qpWebComplexErrorHtmlLanguage",
            "Sprache für Fehler-Html", Language.CANONICAL_LANGUAGE.getTwoLetterCode(), null, AcceptAllFilter.INSTANCE);
    private static final YesNoSetting2 complexUseErrorHtmlLanguage = new YesNoSetting2("qpWebComplexUseErrorHtmlLanguage",
            "Unterschiedliche Sprachen für Fehler-Html", false, AcceptAllFilter.INSTANCE);

    /**
     * Language chosen for the layout HTML of complex mode; its switch complexUseHtmlLanguage is
     * the one getWebHead checks.
     */
    private static final StringSetting2 complexHtmlLanguage = new StringSetting2("qpWebComplexHtmlLanguage",
            "Sprache für Layout-Html", Language.CANONICAL_LANGUAGE.getTwoLetterCode(), null, AcceptAllFilter.INSTANCE);
    private static final YesNoSetting2 complexUseHtmlLanguage = new YesNoSetting2("qpWebComplexUseHtmlLanguage",
            "Unterschiedliche Sprachen für Layout-Html", false, AcceptAllFilter.INSTANCE);

    /**
     * Language for the coordination layout; only its switch on the global evaluation is checked,
     * in getWebHeadDefault.
     */
    private static final StringSetting2 coordHtmlLanguage = new StringSetting2("qpWebCoordHtmlLanguage",
            "Sprache für Koordinations-Layout-Html", Language.CANONICAL_LANGUAGE.getTwoLetterCode(), null, AcceptAllFilter.INSTANCE);
    private static final YesNoSetting2 useCoordHtmlLanguage = new YesNoSetting2("qpWebUseCoordHtmlLanguage",
            "Unterschiedliche Sprachen für Koordinations-Layout-Html", false, AcceptAllFilter.INSTANCE);

    /**
     * The help text depends on the evaluation's area: the root area gets a short note, other areas
     * also learn that a logo shown without a local upload comes from the global default. The
     * lambda calls eval.getArea(), so it needs a non-null evaluation.
     */
    private static final DefaultLanguageParameter logo = new DefaultLanguageParameter("qpWebLogo", "Weblogos",
            eval -> eval.getArea().equals(Area2.getRoot()) ?
            "<html>Im Dialog \"Weblogos bearbeiten\" können Sie Ihr Logo hochladen, das auf den Seiten der Online-Befragung verwendet wird.</html>" :
            "<html>Im Dialog \"Weblogos bearbeiten\" können Sie Ihr Logo hochladen, das auf den Seiten der Online-Befragung verwendet wird.<br><br>" +
                    "<b>Hinweis:</b><br>Wenn in der Vorschau \"ausgewähltes Logo\" ein Bild zu sehen ist, obwohl an dieser Stelle keines ausgewählt wurde," +
                    " dann handelt es sich um die Vorgabe der Global-Koordination. Diese Vorgabe kann durch ein hier hochgeladenes Logo überschrieben werden." +
                    " Wenn weder global noch projektweit ein Logo hochgeladen wurde, wird auf den Seiten der Online-Befragung das QuestorPro-Logo angezeigt.</html>",
            AcceptAllFilter.INSTANCE, true, false);

    /**
     * getParams and getSettingCount both go through this array, so a setting left out of it is not
     * returned by getParams even though its accessors here still work. Every field it lists is
     * declared above it, which keeps each element non-null when the array is built during static
     * initialisation.
     */
    private static final Setting2[] allSettings = new Setting2[] { homeUseRedirect, homeRedirectUrl, homeText, webCss,
            webHead, webWelcome, webSummaryMessage, webIrText, webThankYou, customLayoutLogin, customLayoutLoginAlwaysShow,
            customLayoutConfirm, customLayoutSummary, customLayoutErrorPage, customLayoutImmediateResult,
            useSimpleSettings, useEmbeddedLayout,
            useSimpleLayoutErrorPage, useSimpleLayoutQuestorConfirm, useSimpleLayoutQuestorLogin, useSimpleLayoutQuestorSummary,
            simpleLayoutLanguage, simpleLayoutUseLogoLanguage, simpleLayoutUseOnlineTitleLanguage, simpleLayoutUseWelcomeLanguage,
            simpleLayoutUseSummaryLanguage, simpleLayoutUseIrLanguage, simpleLayoutUseThankYouLanguage,
            complexLoginHtmlLanguage, complexSummaryHtmlLanguage, complexUseLoginHtmlLanguage,
            complexConfirmHtmlLanguage, complexUseConfirmHtmlLanguage,
            complexErrorHtmlLanguage, complexUseSummaryHtmlLanguage, complexUseErrorHtmlLanguage,
            complexHtmlLanguage, complexUseHtmlLanguage,
            coordHtmlLanguage, useCoordHtmlLanguage, webHeadValidationOverride, customLayoutLoginValidationOverride,
            customLayoutConfirmValidationOverride, customLayoutSummaryValidationOverride, customLayoutErrorPageValidationOverride,
            customLayoutImmediateResultValidationOverride, logo };

    /**
     * Created after allSettings in declaration order; the constructor touches no state, so
     * getInstance always returns this same object.
     */
    private static final OnlineSettings instance = new OnlineSettings();

    public static OnlineSettings getInstance() {
        return instance;
    }

    /**
     * Protected rather than private, so subclasses can exist while getInstance still supplies the
     * shared instance.
     */
    protected OnlineSettings() {
    }

    @Override
    public Setting2[] getParams() {
        // Returns the shared static array itself, so a caller that writes into it changes what
        // later callers see.
        return allSettings;
    }

    @Override
    public String getDescription() {
        return "Andere Online-Einstellungen";
    }

    @Override
    public String shortTitle() {
        return "Einstellungen";
    }

    /**
     * Static counterpart of getParams().length, available without the instance.
     */
    public static int getSettingCount() {
        return allSettings.length;
    }

    /**
     * Built from logo during static initialisation; logo is declared earlier, so it is already
     * assigned when LogoProvider receives it. The field is public and not final, so it can be
     * replaced at runtime.
     */
    public static LogoProvider logoWrapper = new LogoProvider(logo);

    /**
     * Passes the evaluation without the TextStore cast that most accessors here use.
     */
    public static String getWebCss(@NotNull Evaluation eval) {
        return webCss.getString(eval);
    }

    public static void setWebCss(String css, Evaluation eval) {
        webCss.setString(eval, css);
    }

    /**
     * For ordinary evaluations the stored useSimpleSettings flag decides. For the root area's
     * unpublished evaluations, the global evaluation and any global-scope evaluation, the result
     * comes only from the head template: with no head default registered the answer is true
     * (simple), after setWebHeadTranslations registers one it is false.
     */
    public static boolean isSimpleSettingsUsed(Evaluation eval) {
        // Root-, globale und besondere Auswertungen richten sich nach dem Kopf-Fragment
        if (!eval.equals(Area2.getRoot().getUnpublishedEvaluations()) && !Evaluation.getGlobalEvaluation().equals(eval) && !eval.isGlobalScope()) {
            // Reached only for evaluations outside the three special cases above, so the stored
            // flag matters only here.
            return useSimpleSettings.getBoolean((TextStore) eval);
        }
        return !webHead.hasDefault();
    }

    public static void setSimpleSettingsUsed(Evaluation eval, boolean used) {
        // Root wird hier abgefangen
        if (eval.equals(Area2.getRoot().getUnpublishedEvaluations())) {
            return;
        }
        useSimpleSettings.setBoolean((TextStore) eval, used);
    }

    public static boolean isEmbeddedLayout(Evaluation eval) {
        return useEmbeddedLayout.getBoolean((TextStore) eval);
    }

    public static void setEmbeddedLayout(Evaluation eval, boolean isEmbeddedLayout) {
        useEmbeddedLayout.setBoolean((TextStore) eval, isEmbeddedLayout);
    }

    public static boolean isSimpleLayoutErrorPage(Evaluation eval) {
        return useSimpleLayoutErrorPage.getBoolean((TextStore) eval);
    }

    public static void setSimpleLayoutErrorPage(Evaluation eval, boolean useError) {
        useSimpleLayoutErrorPage.setBoolean((TextStore) eval, useError);
    }

    public static boolean isSimpleLayoutQuestorConfirm(Evaluation eval) {
        return useSimpleLayoutQuestorConfirm.getBoolean((TextStore) eval);
    }

    public static boolean isSimpleLayoutQuestorSummary(Evaluation eval) {
        return useSimpleLayoutQuestorSummary.getBoolean((TextStore) eval);
    }

    public static void setSimpleLayoutQuestorConfirm(Evaluation eval, boolean useSimpleLayoutQuestorConfirm) {
        OnlineSettings.useSimpleLayoutQuestorConfirm.setBoolean((TextStore) eval, useSimpleLayoutQuestorConfirm);
    }

    public static void setSimpleLayoutQuestorSummary(Evaluation eval, boolean useSimpleLayoutQuestorSummary) {
        OnlineSettings.useSimpleLayoutQuestorSummary.setBoolean((TextStore) eval, useSimpleLayoutQuestorSummary);
    }

    public static boolean isSimpleLayoutQuestorLogin(Evaluation eval) {
        return useSimpleLayoutQuestorLogin.getBoolean((TextStore) eval);
    }

    public static void setSimpleLayoutQuestorLogin(Evaluation eval, boolean useSimpleLayoutQuestorLogin) {
        OnlineSettings.useSimpleLayoutQuestorLogin.setBoolean((TextStore) eval, useSimpleLayoutQuestorLogin);
    }

    public static boolean isCustomLayoutLoginAlwaysShow(Evaluation eval) {
        return customLayoutLoginAlwaysShow.getBoolean((TextStore) eval);
    }

    public static void setCustomLayoutLoginAlwaysShow(Evaluation eval, boolean customLayoutLoginAlwaysShow) {
        OnlineSettings.customLayoutLoginAlwaysShow.setBoolean((TextStore) eval, customLayoutLoginAlwaysShow);
    }

    /**
     * Registers the CSS only under Language.getDefaultLanguage() at index 0; other languages get
     * no default from this call.
     */
    public static void setDefaultWebCss(String css) {
        final Map<Language, String> webCssParameters = new HashMap<>();
        webCssParameters.put(Language.getDefaultLanguage(), css);
        webCss.setDefaults(0, webCssParameters);
    }

    /**
     * Reads the default registered through setDefaultWebCss, not a value stored on any evaluation.
     */
    public static String getDefaultWebCss() {
        return webCss.getDefaultString();
    }

    /**
     * True once a default is registered, for example after setDefaultWebCss.
     */
    public static boolean hasWebCss() {
        return webCss.hasDefault();
    }

    /**
     * Resolved in three steps: simple mode returns the template's fallback text for the requested
     * language without looking at the evaluation; otherwise the language drops to canonical when
     * complexUseHtmlLanguage is off; then the text is read from the evaluation returned by
     * EvalResolver. Example: switch off and "en" requested gives the canonical head text.
     */
    public static String getWebHead(Evaluation eval, Language lang) {
        if (isSimpleSettingsUsed(eval)) {
            // null is passed as the store, so in simple mode the result depends only on the
            // language.
            return webHead.getFallbackText(null, lang);
        }

        if (!isComplexUseHtmlLanguage(eval)) {
            lang = Language.CANONICAL_LANGUAGE;
        }

        // Only this getter resolves the evaluation through EvalResolver before reading; the other
        // layout getters read from the evaluation they are given.
        final Evaluation eval1 = EvalResolver.resolveEval(eval);
        return webHead.getTextFor((TextStore) eval1, lang);
    }

    /**
     * Saves the text, then its keyed hash under the same evaluation and language;
     * isWebHeadMatching needs both writes, so code that stores the head text another way leaves
     * the old hash in place.
     */
    public static void setWebHead(String webHead, Language lang, Evaluation eval) {
        OnlineSettings.webHead.setText(eval, lang, webHead);

        // The hash is keyed with the override setting's own key string, the same key
        // isWebHeadMatching uses, so the two must stay the same.
        final String webHeadOverride = Hmac.hmac(webHeadValidationOverride.getKey(), webHead);
        webHeadValidationOverride.setText(eval, lang, webHeadOverride);
    }

    /**
     * Hashes the candidate with the same key and compares it with the stored hash; the result is
     * true when the candidate equals the text last saved through setWebHead for this evaluation
     * and language, and false when nothing matching was stored.
     */
    public static boolean isWebHeadMatching(String validate, Language lang, Evaluation eval) {
        final String overrideHash = webHeadValidationOverride.getTextFor((TextStore) eval, lang);

        final String hashed = Hmac.hmac(webHeadValidationOverride.getKey(), validate);
        // The freshly computed hash is the receiver of equals, so a null stored value gives false
        // rather than an exception.
        return hashed.equals(overrideHash);
    }

    /**
     * Uses getOwnText and skips the simple-mode check, the language switch and EvalResolver, so it
     * shows what this evaluation itself stores.
     */
    public static String getRawWebHead(Evaluation eval, Language lang) {
        return webHead.getOwnText(eval, lang);
    }

    /**
     * Replaces the head defaults at index 0; once a default exists, hasDefault turns true, which
     * changes isSimpleSettingsUsed for root and global evaluations and the default of
     * useSimpleSettings.
     */
    public static void setWebHeadTranslations(Map<Language, String> webHeadTranslations) {
        webHead.setDefaults(0, webHeadTranslations);
    }

    /**
     * The coordination-language switch is read from the global evaluation, not from a caller's
     * evaluation; when it is off, every request gets the canonical default.
     */
    public static String getWebHeadDefault(Language lang) {
        if (!isCoordHtmlLanguageUsed(Evaluation.getGlobalEvaluation())) {
            lang = Language.CANONICAL_LANGUAGE;
        }
        return webHead.getTextForLanguage(lang);
    }

    public static boolean isWebHeadDefault() {
        return webHead.hasDefault();
    }

    public static void setErrorPageTranslations(Map<Language, String> errorPageTranslations) {
        OnlineSettings.customLayoutErrorPage.setDefaults(0, errorPageTranslations);
    }

    /**
     * Delegates to DataAccess.isOverridden with the head setting; the same pattern is used for the
     * thank-you, login, confirm, summary and error settings below.
     */
    public static boolean isWebHeadOverridden(Evaluation eval, Language lang) {
        return DataAccess.isOverridden(webHead, eval, lang);
    }

    /**
     * Falls back to the canonical language unless the welcome-language switch is on; unlike
     * getWebHead there is no simple-mode branch and no EvalResolver.
     */
    public static String getWelcomeText(Evaluation eval, Language lang) {
        if (!isSimpleLayoutUseWelcomeLanguage(eval)) {
            lang = Language.CANONICAL_LANGUAGE;
        }
        return webWelcome.getTextFor((TextStore) eval, lang);
    }

    /**
     * These plain-text setters store only the text and no validation hash, unlike the layout
     * setters.
     */
    public static void setThankYouText(String webThankYou, Language lang, Evaluation eval) {
        OnlineSettings.webThankYou.setText(eval, lang, webThankYou);
    }

    public static void setWelcomeText(String welcomeText, Language lang, Evaluation eval) {
        OnlineSettings.webWelcome.setText(eval, lang, welcomeText);
    }

    public static void setSummaryMessage(String summaryMessage, Language lang, Evaluation eval) {
        OnlineSettings.webSummaryMessage.setText(eval, lang, summaryMessage);
    }

    public static void setIrText(String irText, Language lang, Evaluation eval) {
        OnlineSettings.webIrText.setText(eval, lang, irText);
    }

    /**
     * Takes the marker-adjusted thank-you text and passes it through MarkupFormatter.toRichHtml;
     * it also serves as the default provider of customLayoutConfirm.
     */
    public static String getThankYouPlainText(Evaluation eval, Language lang) {
        final String thankYouText = getThankYouText(eval, lang);
        return MarkupFormatter.toRichHtml(thankYouText);
    }

    /**
     * The canonical language is used unless the thank-you language switch is on; the stored or
     * default text is then passed through addSummaryMarkers, so the result depends on the current
     * receipt settings.
     */
    public static String getThankYouText(Evaluation eval, Language lang) {
        if (!isSimpleLayoutUseThankYouLanguage(eval)) {
            lang = Language.CANONICAL_LANGUAGE;
        }
        return addSummaryMarkers(webThankYou.getTextFor((TextStore) eval, lang), eval);
    }

    /**
     * Skips the language switch by using getOwnText but still applies addSummaryMarkers, so even
     * the raw text shows the receipt markers that fit the current settings.
     */
    public static String getRawThankYouText(Evaluation eval, Language lang) {
        return addSummaryMarkers(webThankYou.getOwnText(eval, lang), eval);
    }

    /**
     * Same language fallback as the welcome text, with the summary-language switch; no markers are
     * added here.
     */
    public static String getSummaryMessage(Evaluation eval, Language lang) {
        if (!isSimpleLayoutUseSummaryLanguage(eval)) {
            lang = Language.CANONICAL_LANGUAGE;
        }
        return webSummaryMessage.getTextFor((TextStore) eval, lang);
    }

    /**
     * Falls back to the canonical language unless the switch for the immediate-result text is on.
     */
    public static String getIrText(Evaluation eval, Language lang) {
        if (!isSimpleLayoutUseIrLanguage(eval)) {
            lang = Language.CANONICAL_LANGUAGE;
        }
        return webIrText.getTextFor((TextStore) eval, lang);
    }

    public static boolean isThankYouOverridden(Evaluation eval, Language lang) {
        return DataAccess.isOverridden(webThankYou, eval, lang);
    }

    /**
     * In simple mode the stored login fragment is ignored and the default's fallback text for the
     * requested language is returned; the language is passed through as given, since this getter
     * checks no language switch.
     */
    public static String getCustomLoginLayout(Evaluation eval, Language lang) {
        if (isSimpleSettingsUsed(eval)) {
            return customLayoutLogin.getFallbackText(null, lang);
        }
        return customLayoutLogin.getTextFor((TextStore) eval, lang);
    }

    /**
     * Reads the stored fragment without the simple-mode check, for editing even while the simple
     * layout is active.
     */
    public static String getRawCustomLoginLayout(Evaluation eval, Language lang) {
        return customLayoutLogin.getTextFor((TextStore) eval, lang);
    }

    /**
     * Text first, then the keyed hash of that text under the same evaluation and language, as in
     * setWebHead.
     */
    public static void setCustomLoginLayout(String customLoginLayout, Language lang, Evaluation eval) {
        customLayoutLogin.setText(eval, lang, customLoginLayout);

        final String customLoginLayoutOverride = Hmac.hmac(customLayoutLoginValidationOverride.getKey(), customLoginLayout);

        customLayoutLoginValidationOverride.setText(eval, lang, customLoginLayoutOverride);
    }

    /**
     * True when the candidate's hash matches the one saved by setCustomLoginLayout for this
     * evaluation and language.
     */
    public static boolean isCustomLoginLayoutMatching(String validate, Language lang, Evaluation eval) {
        final String overrideHash = customLayoutLoginValidationOverride.getTextFor((TextStore) eval, lang);

        final String hashed = Hmac.hmac(customLayoutLoginValidationOverride.getKey(), validate);
        return hashed.equals(overrideHash);
    }

    public static boolean isCustomLoginLayoutOverridden(Evaluation eval, Language lang) {
        return DataAccess.isOverridden(customLayoutLogin, eval, lang);
    }

    /**
     * Same two-branch pattern as getCustomLoginLayout: fallback text in simple mode, stored text
     * otherwise.
     */
    public static String getConfirmLayout(Evaluation eval, Language lang) {
        if (isSimpleSettingsUsed(eval)) {
            return customLayoutConfirm.getFallbackText(null, lang);
        }
        return customLayoutConfirm.getTextFor((TextStore) eval, lang);
    }

    public static String getRawConfirmLayout(Evaluation eval, Language lang) {
        return customLayoutConfirm.getTextFor((TextStore) eval, lang);
    }

    /**
     * Keeps the confirm fragment and its keyed hash in step; isConfirmLayoutMatching relies on
     * both.
     */
    public static void setConfirmLayout(String customConfirmLayout, Language lang, Evaluation eval) {
        customLayoutConfirm.setText(eval, lang, customConfirmLayout);

        final String customConfirmOverride = Hmac.hmac(customLayoutConfirmValidationOverride.getKey(), customConfirmLayout);
        customLayoutConfirmValidationOverride.setText(eval, lang, customConfirmOverride);
    }

    /**
     * Keeps the summary fragment and its hash in step, using
     * customLayoutSummaryValidationOverride's key.
     */
    public static void setSummaryLayout(String customSummaryLayout, Language lang, Evaluation eval) {
        customLayoutSummary.setText(eval, lang, customSummaryLayout);

        final String validationHash = Hmac.hmac(customLayoutSummaryValidationOverride.getKey(), customSummaryLayout);
        customLayoutSummaryValidationOverride.setText(eval, lang, validationHash);
    }

    /**
     * Compares the candidate's hash with the one saved by setConfirmLayout.
     */
    public static boolean isConfirmLayoutMatching(String validate, Language lang, Evaluation eval) {
        final String overrideHash = customLayoutConfirmValidationOverride.getTextFor((TextStore) eval, lang);

        final String hashed = Hmac.hmac(customLayoutConfirmValidationOverride.getKey(), validate);
        return hashed.equals(overrideHash);
    }

    /**
     * Compares the candidate's hash with the one saved by setSummaryLayout.
     */
    public static boolean isSummaryLayoutMatching(String validate, Language lang, Evaluation eval) {
        final String overrideHash = customLayoutSummaryValidationOverride.getTextFor((TextStore) eval, lang);

        final String hashed = Hmac.hmac(customLayoutSummaryValidationOverride.getKey(), validate);
        return hashed.equals(overrideHash);
    }

    public static boolean isConfirmLayoutOverridden(Evaluation eval, Language lang) {
        return DataAccess.isOverridden(customLayoutConfirm, eval, lang);
    }

    public static boolean isSummaryLayoutOverridden(Evaluation eval, Language lang) {
        return DataAccess.isOverridden(customLayoutSummary, eval, lang);
    }

    public static String getRawImmediateResultLayout(Evaluation eval, Language lang) {
        return customLayoutImmediateResult.getTextFor((TextStore) eval, lang);
    }

    /**
     * Fallback text in simple mode, stored text otherwise, like the other layout getters.
     */
    public static String getImmediateResultLayout(Evaluation eval, Language lang) {
        if (isSimpleSettingsUsed(eval)) {
            return customLayoutImmediateResult.getFallbackText(null, lang);
        }
        return customLayoutImmediateResult.getTextFor((TextStore) eval, lang);
    }

    public static String getRawSummaryLayout(Evaluation eval, Language lang) {
        return customLayoutSummary.getTextFor((TextStore) eval, lang);
    }

    /**
     * Same simple-mode switch as the other layout getters, for the summary fragment.
     */
    public static String getSummaryLayout(Evaluation eval, Language lang) {
        if (isSimpleSettingsUsed(eval)) {
            return customLayoutSummary.getFallbackText(null, lang);
        }
        return customLayoutSummary.getTextFor((TextStore) eval, lang);
    }

    /**
     * Differs from the other layout getters: in simple mode it returns getOwnText for the
     * evaluation, not the default's fallback text, so this evaluation's own stored error page is
     * still used.
     */
    public static String getErrorPageLayout(Evaluation eval, Language lang) {
        if (isSimpleSettingsUsed(eval)) {
            return customLayoutErrorPage.getOwnText(eval, lang);
        }
        return customLayoutErrorPage.getTextFor((TextStore) eval, lang);
    }

    public static String getRawErrorPageLayout(Evaluation eval, Language lang) {
        return customLayoutErrorPage.getTextFor((TextStore) eval, lang);
    }

    /**
     * Text, then its keyed hash, for the same evaluation and language, as the other layout
     * setters.
     */
    public static void setErrorPageLayout(String errorPage, Language lang, Evaluation eval) {
        customLayoutErrorPage.setText(eval, lang, errorPage);

        final String overrideHash = Hmac.hmac(customLayoutErrorPageValidationOverride.getKey(), errorPage);
        customLayoutErrorPageValidationOverride.setText(eval, lang, overrideHash);
    }

    /**
     * Compares the candidate's hash with the one saved by setErrorPageLayout.
     */
    public static boolean isErrorPageLayoutMatching(String validate, Language lang, Evaluation eval) {
        final String overrideHash = customLayoutErrorPageValidationOverride.getTextFor((TextStore) eval, lang);

        final String hashed = Hmac.hmac(customLayoutErrorPageValidationOverride.getKey(), validate);
        return hashed.equals(overrideHash);
    }

    public static boolean isErrorPageLayoutOverridden(Evaluation eval, Language lang) {
        return DataAccess.isOverridden(customLayoutErrorPage, eval, lang);
    }

    /**
     * Returns the same value as the simple-mode branch of getErrorPageLayout, whatever the mode.
     */
    public static String getErrorPageLayoutDirect(Evaluation eval, Language lang) {
        return customLayoutErrorPage.getOwnText(eval, lang);
    }

    /**
     * Language getters return the stored two-letter code string, not a Language object; callers
     * convert it themselves.
     */
    public static String getComplexConfirmHtmlLanguage(Evaluation eval) {
        return complexConfirmHtmlLanguage.getString(eval);
    }

    /**
     * Stores only lang.getTwoLetterCode(), so lang must not be null.
     */
    public static void setComplexConfirmHtmlLanguage(Evaluation eval, Language lang) {
        complexConfirmHtmlLanguage.setString(eval, lang.getTwoLetterCode());
    }

    public static boolean isComplexUseConfirmHtmlLanguage(Evaluation eval) {
        return complexUseConfirmHtmlLanguage.getBoolean((TextStore) eval);
    }

    public static void setComplexUseConfirmHtmlLanguage(Evaluation eval, boolean useConfirmHtmlLanguage) {
        complexUseConfirmHtmlLanguage.setBoolean((TextStore) eval, useConfirmHtmlLanguage);
    }

    public static boolean isComplexUseSummaryHtmlLanguage(Evaluation eval) {
        return complexUseSummaryHtmlLanguage.getBoolean((TextStore) eval);
    }

    public static void setComplexUseSummaryHtmlLanguage(Evaluation eval, boolean useSummaryHtmlLanguage) {
        complexUseSummaryHtmlLanguage.setBoolean((TextStore) eval, useSummaryHtmlLanguage);
    }

    /**
     * Alias of isComplexUseSummaryHtmlLanguage with a getter-style name.
     */
    public static boolean getComplexUseSummaryHtmlLanguage(Evaluation eval) {
        return isComplexUseSummaryHtmlLanguage(eval);
    }

    public static String getComplexSummaryHtmlLanguage(Evaluation eval) {
        return complexSummaryHtmlLanguage.getString(eval);
    }

    public static void setComplexSummaryHtmlLanguage(Evaluation eval, Language lang) {
        complexSummaryHtmlLanguage.setString(eval, lang.getTwoLetterCode());
    }

    public static String getComplexHtmlLanguage(Evaluation eval) {
        return complexHtmlLanguage.getString(eval);
    }

    public static void setComplexHtmlLanguage(Evaluation eval, Language lang) {
        complexHtmlLanguage.setString(eval, lang.getTwoLetterCode());
    }

    /**
     * This switch is the one getWebHead checks before dropping to the canonical language.
     */
    public static boolean isComplexUseHtmlLanguage(Evaluation eval) {
        return complexUseHtmlLanguage.getBoolean((TextStore) eval);
    }

    public static void setComplexUseHtmlLanguage(Evaluation eval, boolean useHtmlLanguage) {
        complexUseHtmlLanguage.setBoolean((TextStore) eval, useHtmlLanguage);
    }

    public static String getCoordHtmlLanguage(Evaluation eval) {
        return coordHtmlLanguage.getString(eval);
    }

    public static void setCoordHtmlLanguage(Evaluation eval, Language lang) {
        coordHtmlLanguage.setString(eval, lang.getTwoLetterCode());
    }

    /**
     * getWebHeadDefault calls this with the global evaluation only.
     */
    public static boolean isCoordHtmlLanguageUsed(Evaluation eval) {
        return useCoordHtmlLanguage.getBoolean((TextStore) eval);
    }

    public static void setCoordHtmlLanguageUsed(Evaluation eval, boolean useCoordHtmlLanguage) {
        OnlineSettings.useCoordHtmlLanguage.setBoolean((TextStore) eval, useCoordHtmlLanguage);
    }

    public static String getComplexErrorHtmlLanguage(Evaluation eval) {
        return complexErrorHtmlLanguage.getString(eval);
    }

    public static void setComplexErrorHtmlLanguage(Evaluation eval, Language lang) {
        complexErrorHtmlLanguage.setString(eval, lang.getTwoLetterCode());
    }

    public static boolean isComplexUseErrorHtmlLanguage(Evaluation eval) {
        return complexUseErrorHtmlLanguage.getBoolean((TextStore) eval);
    }

    public static void setComplexUseErrorHtmlLanguage(Evaluation eval, boolean useErrorHtmlLanguage) {
        complexUseErrorHtmlLanguage.setBoolean((TextStore) eval, useErrorHtmlLanguage);
    }

    public static String getComplexLoginHtmlLanguage(Evaluation eval) {
        return complexLoginHtmlLanguage.getString(eval);
    }

    public static void setComplexLoginHtmlLanguage(Evaluation eval, Language lang) {
        complexLoginHtmlLanguage.setString(eval, lang.getTwoLetterCode());
    }

    public static boolean isComplexUseLoginHtmlLanguage(Evaluation eval) {
        return complexUseLoginHtmlLanguage.getBoolean((TextStore) eval);
    }

    public static void setComplexUseLoginHtmlLanguage(Evaluation eval, boolean useLoginHtmlLanguage) {
        complexUseLoginHtmlLanguage.setBoolean((TextStore) eval, useLoginHtmlLanguage);
    }

    public static String getSimpleLayoutLanguage(Evaluation eval) {
        return simpleLayoutLanguage.getString(eval);
    }

    public static void setSimpleLayoutLanguage(Evaluation eval, Language lang) {
        simpleLayoutLanguage.setString(eval, lang.getTwoLetterCode());
    }

    public static boolean isSimpleLayoutUseLogoLanguage(Evaluation eval) {
        return simpleLayoutUseLogoLanguage.getBoolean((TextStore) eval);
    }

    /**
     * Returns the key of the boolean switch setting through getKey, not a language; the other
     * parameterless getSimpleLayoutXxxLanguage methods follow the same pattern.
     */
    public static String getSimpleLayoutLogoLanguage() {
        return simpleLayoutUseLogoLanguage.getKey();
    }

    public static void setSimpleLayoutUseLogoLanguage(Evaluation eval, boolean useLogoLanguage) {
        simpleLayoutUseLogoLanguage.setBoolean((TextStore) eval, useLogoLanguage);
    }

    public static boolean isSimpleLayoutUseOnlineTitleLanguage(Evaluation eval) {
        return simpleLayoutUseOnlineTitleLanguage.getBoolean((TextStore) eval);
    }

    public static String getSimpleLayoutOnlineTitleLanguage() {
        return simpleLayoutUseOnlineTitleLanguage.getKey();
    }

    public static void setSimpleLayoutUseOnlineTitleLanguage(Evaluation eval, boolean useOnlineTitleLanguage) {
        simpleLayoutUseOnlineTitleLanguage.setBoolean((TextStore) eval, useOnlineTitleLanguage);
    }

    /**
     * Read by getWelcomeText to decide between the requested and the canonical language.
     */
    public static boolean isSimpleLayoutUseWelcomeLanguage(Evaluation eval) {
        return simpleLayoutUseWelcomeLanguage.getBoolean((TextStore) eval);
    }

    public static String getSimpleLayoutWelcomeLanguage() {
        return simpleLayoutUseWelcomeLanguage.getKey();
    }

    public static String getSimpleLayoutSummaryLanguage() {
        return simpleLayoutUseSummaryLanguage.getKey();
    }

    public static void setSimpleLayoutUseWelcomeLanguage(Evaluation eval, boolean useWelcomeLanguage) {
        simpleLayoutUseWelcomeLanguage.setBoolean((TextStore) eval, useWelcomeLanguage);
    }

    /**
     * Read by getThankYouText; getRawThankYouText does not consult it.
     */
    public static boolean isSimpleLayoutUseThankYouLanguage(Evaluation eval) {
        return simpleLayoutUseThankYouLanguage.getBoolean((TextStore) eval);
    }

    /**
     * Read by getSummaryMessage to choose the language.
     */
    public static boolean isSimpleLayoutUseSummaryLanguage(Evaluation eval) {
        return simpleLayoutUseSummaryLanguage.getBoolean((TextStore) eval);
    }

    public static String getSimpleLayoutIrLanguage() {
        return simpleLayoutUseIrLanguage.getKey();
    }

    /**
     * Read by getIrText to choose the language.
     */
    public static boolean isSimpleLayoutUseIrLanguage(Evaluation eval) {
        return simpleLayoutUseIrLanguage.getBoolean((TextStore) eval);
    }

    public static void setSimpleLayoutUseIrLanguage(Evaluation eval, boolean useIrLanguage) {
        simpleLayoutUseIrLanguage.setBoolean((TextStore) eval, useIrLanguage);
    }

    public static String getSimpleLayoutThankYouLanguage() {
        return simpleLayoutUseThankYouLanguage.getKey();
    }

    public static void setSimpleLayoutUseThankYouLanguage(Evaluation eval, boolean useThankYouLanguage) {
        simpleLayoutUseThankYouLanguage.setBoolean((TextStore) eval, useThankYouLanguage);
    }

    // Platzhalter für Quittung und PDF-Quittung je nach Einstellung ergänzen oder entfernen
    private static String addSummaryMarkers(String thankYou, Evaluation eval) {
        // Each of the two receipt options is handled in turn. A marker present while its option is
        // off is replaced by an empty string; an option that is on without a marker in the text
        // gets a newline and the formatted marker appended; when option and marker agree, the text
        // stays as it is. Example: both options on and neither marker present gives text + "\n" +
        // summary marker + "\n" + download marker, in that order, because the summary check runs
        // first.
        final boolean receiptPrintEnabled = PortalSettings.showReceiptPrint.getBoolean((TextStore) eval);
        final boolean receiptPrintMarkerExists = Stuff.containsMarker(thankYou, "summary");

        if (!receiptPrintEnabled && receiptPrintMarkerExists) {
            thankYou = Stuff.replaceMarker(thankYou, "summary", "");
        } else if (receiptPrintEnabled && !receiptPrintMarkerExists) {
            thankYou = thankYou + "\n" + Messages.getDdValueFormatted("summary", true);
        }

        // The PDF check runs on the text already adjusted for the printed receipt, so both
        // adjustments add up.
        final boolean pdfReceiptEnabled = PdfReceiptSettings.showReceiptLink.getBoolean((TextStore) eval);
        final boolean pdfReceiptMarkerExists = Stuff.containsMarker(thankYou, "downloadsummary");

        if (!pdfReceiptEnabled && pdfReceiptMarkerExists) {
            thankYou = Stuff.replaceMarker(thankYou, "downloadsummary", "");
        } else if (pdfReceiptEnabled && !pdfReceiptMarkerExists) {
            thankYou = thankYou + "\n" + Messages.getDdValueFormatted("downloadsummary", true);
        }

        return thankYou;
    }

    /**
     * Copies every language's welcome text of the evaluation into the area at index 0, exactly as
     * stored, with no language fallback.
     */
    public static void copyWelcomeText(Area2 area, Evaluation from) {
        final Map<Language, String> welcomeText = webWelcome.getTexts((TextStore) from);
        webWelcome.setTexts(area, 0, welcomeText);
    }

    /**
     * Copies the stored thank-you texts as they are, so no receipt markers from addSummaryMarkers
     * are written into the area.
     */
    public static void copyThankYouText(Area2 area, Evaluation from) {
        final Map<Language, String> thankYouText = webThankYou.getTexts((TextStore) from);
        webThankYou.setTexts(area, 0, thankYouText);
    }
}
