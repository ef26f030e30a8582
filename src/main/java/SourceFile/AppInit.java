/*
 * Static helper that maps each protocol's pair of proxy preferences onto the matching system
 * properties, one protocol at a time.
 */
package SourceFile;

/**
 * Application-wide setup that follows changed preferences.
 */
public final class AppInit {

	private AppInit() {
	}

	/**
	 * Copies the proxy preferences "http.proxy"/"http.proxy.port" and "https.proxy"/"https.proxy.port"
	 * into the JDK's networking properties (http.proxyHost/http.proxyPort, https.proxyHost/https.proxyPort),
	 * which the connections read. A blank host or port clears the property.
	 */
	public static void resetProxies() {
		resetProxy("http");
		resetProxy("https");
	}

	private static void resetProxy(String protocol) {
		copyProperty(Settings.get(protocol + ".proxy"), protocol + ".proxyHost");
		copyProperty(Settings.get(protocol + ".proxy.port"), protocol + ".proxyPort");
	}

	private static void copyProperty(String value, String property) {
		// A missing or blank setting clears the property rather than leaving an older value; other
		// values are trimmed before they are set.
		if (value == null || value.isBlank()) {
			System.clearProperty(property);
		} else {
			System.setProperty(property, value.trim());
		}
	}
}
