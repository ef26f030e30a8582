/*
 * Two network helpers for the certificate dialogs. One turns a typed host into an https URL. The
 * other builds a TLS socket factory whose trust decision goes to one CompositeTrustManager
 * wrapping the given managers.
 */
package SourceFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Helpers for the TLS connections that the certificate dialogs open.
 */
public class NetUtil {

    /**
     * Builds an https URL from a host text such as "host", "host:port" or a full URL; without a
     * port in the text the default port is set explicitly.
     */
    public static URL buildHttpsUrl(String hostText, int defaultPort) throws MalformedURLException {
        String text = hostText.trim();
        URL url = new URL(text.contains("://") ? text : "https://" + text);
        int port = url.getPort() == -1 ? defaultPort : url.getPort();
        return new URL("https", url.getHost(), port, url.getFile());
    }

    /**
     * A socket factory that accepts a server chain when one of the trust managers accepts it, as
     * {@link CompositeTrustManager} combines them.
     */
    public static SSLSocketFactory createSocketFactory(List<X509TrustManager> trustManagers)
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[] { new CompositeTrustManager(trustManagers) }, null);
        return ctx.getSocketFactory();
    }
}
