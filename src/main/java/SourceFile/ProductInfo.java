/*
 * Reads product and build values from Config and derives display strings from them. The version
 * string feeds the nightly check, the version number, the major-minor code and the news link.
 * getInfoText lists every set build key as a key=value line.
 */
package SourceFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class ProductInfo {

	/**
	 * Matches at the start of the version: digits, a dot and digits, capturing the major part as
	 * group 1 and the minor part as group 2.
	 */
	private static final Pattern DATE_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)");

	public static String getVersion() {
		return Config.getValue("retoo.version");
	}

	public static String getProduct() {
		return Config.getValue("retoo.product");
	}

	@NotNull
	public static String getProductName() {
		// A version made of exactly 40 lowercase hex characters replaces the configured name with
		// "Nightly"; a missing name gives "" rather than null.
		if (isNightly()) {
			return "Nightly";
		}
		String productName = Config.getValue("retoo.product.name");
		if (productName == null) {
			return "";
		}
		return productName;
	}

	/**
	 * Produktname ohne angehängte Nummer.
	 */
	public static String getProductBaseName() {
		// Strips one trailing whitespace character and any digits after it, so "Product 7" becomes
		// "Product".
		return getProductName().replaceAll("\\s[0-9]*$", "");
	}

	public static String getProductTitle() {
		return String.format("%s %s", getProductBaseName(), getVersionNumber());
	}

	public static String getNewsUrl() {
		// Only the first word of the base name is used. If the version does not start with
		// major.minor, that word alone is returned instead of a link. Example: "Product 7" with
		// version "7.1.3" puts "Product71" into the link.
		String base = getProductBaseName().split(" ")[0];
		Matcher matcher = DATE_PATTERN.matcher(getVersion());
		if (matcher.find() && (matcher.groupCount() == 2)) {
			base += matcher.group(1) + matcher.group(2);
		} else {
			return base;
		}
		return String.format("https://products.example/NeuesIn%s", base);
	}

	public static boolean isNightly() {
		return getVersion().matches("^[0-9a-f]{40}$");
	}

	public static String getInstallation() {
		return Config.getValue("retoo.installation");
	}

	public static String getIncarnation() {
		return Config.getValue("retoo.incarnation");
	}

	public static String getFamily() {
		return Config.getValue("retoo.family");
	}

	public static String getDownloadable() {
		return Config.getValue("retoo.downloadable");
	}

	public static String getBuilder() {
		return Config.getValue("retoo.builder");
	}

	public static String getChannel() {
		return Config.getValue("retoo.ch");
	}

	public static String getBuildTime() {
		return Config.getValue("retoo.buildtime");
	}

	public static String getCompileTime() {
		return Config.getValue("retoo.compiletime");
	}

	public static String getInfoText() {
		StringBuilder sb = new StringBuilder();
		appendInfo("retoo.product", sb);
		appendInfo("retoo.version", sb);
		appendInfo("retoo.installation", sb);
		appendInfo("retoo.incarnation", sb);
		appendInfo("retoo.family", sb);
		appendInfo("retoo.downloadable", sb);
		appendInfo("retoo.buildtime", sb);
		appendInfo("retoo.compiletime", sb);
		appendInfo("retoo.builder", sb);
		appendInfo("retoo.ch", sb);
		return sb.toString();
	}

	private static void appendInfo(String key, StringBuilder sb) {
		String value = Config.getValue(key);
		// Unset keys are skipped, so the text holds lines only for configured values, in the fixed
		// order of getInfoText.
		if (value == null) {
			return;
		}

		sb.append(key);
		sb.append("=");
		sb.append(value);
		sb.append("\n");
	}

	/**
	 * Haupt- und Nebenversion ohne Trennzeichen, sonst "00"
	 */
	public static String getMajorMinorCode() {
		// Example: "6.3.1" gives "63"; a version not starting with major.minor gives "00".
		Matcher matcher = DATE_PATTERN.matcher(getVersion());
		if (matcher.find() && (matcher.groupCount() == 2)) {
			return matcher.group(1) + matcher.group(2);
		} else {
			return "00";
		}
	}

	/**
	 * Ermittelt die Versionsnummer aus der Versionszeichenkette
	 */
	public static String getVersionNumber() {
		Matcher matcher = DATE_PATTERN.matcher(getVersion());
		if (matcher.find() && (matcher.groupCount() == 2)) {
			String major = matcher.group(1);
			String minor = matcher.group(2);
			// Example: "6.0.2" gives "6" and "6.3" gives "6.3"; a version not starting with
			// digits, a dot and digits gives "".
			if (minor.equals("0")) {
				return major;
			} else {
				return major + "." + minor;
			}
		} else {
			return "";
		}
	}
}
