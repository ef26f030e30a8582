/*
 * Sends one JSON-RPC request per call to the exam portal. sendRequest builds the URL from the
 * request, refuses plain HTTP unless klops.allow.http is enabled, and creates a fresh session. The
 * constructor picks the proxy for the URL's protocol and installs a configurator that gives each
 * HTTPS connection the shared socket factory, a hostname verifier and the caller's timeout. The
 * socket factory checks certificates through one CompositeTrustManager built from the platform's
 * default trust manager and the application's own trust store, and it is built once, then reused.
 */
package SourceFile;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2Session;
import com.thetransactioncompany.jsonrpc2.client.JSONRPC2SessionException;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TlsJsonRpcSession extends JSONRPC2Session {
  private static final Logger LOGGER = Logger.getLogger(TlsJsonRpcSession.class.getName());

  /**
   * Built on first use by createSocketFactory and shared by all sessions; stays null while
   * building fails.
   */
  private static SSLSocketFactory socketFactory;

  private TlsJsonRpcSession(URL url, int timeout) {
    super(url);

    if (url.getProtocol().equals("https") && TlsConnectionHelper.getHttpsProxy() != null) {
      getOptions().setProxy(TlsConnectionHelper.getHttpsProxy());
    } else if (url.getProtocol().equals("http") && TlsConnectionHelper.getHttpProxy() != null) {
      getOptions().setProxy(TlsConnectionHelper.getHttpProxy());
    }

    // The configurator runs for each connection the session opens; plain HTTP connections keep the
    // default timeouts and verifier.
    setConnectionConfigurator(conn -> {
      if (conn instanceof HttpsURLConnection) {
        ((HttpsURLConnection) conn).setSSLSocketFactory(createSocketFactory());
        ((HttpsURLConnection) conn).setHostnameVerifier(new CertificateHostnameVerifier());
        // The same value bounds both connecting and each read, for example 2000 ms for a STATUS
        // call.
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
      }
    });
  }

  static JSONRPC2Response sendRequest(JSONRPC2Request request, int timeoutMillis)
      throws MalformedURLException, JSONRPC2SessionException {
    try {
      URL url = new URL(PortalUrls.KO.buildUrl(request));
      if (!url.getProtocol().equals("https") && !Config.isEnabled("klops.allow.http")) {
        throw new MalformedURLException("Kommunikation muss per HTTPS-Protokoll erfolgen!");
      }
      // A new session per request lets each call carry its own timeout.
      return new TlsJsonRpcSession(url, timeoutMillis).send(request);
    } catch (Throwable throwable) {
      // MalformedURLException and JSONRPC2SessionException leave unchanged, so JsonFields.call can
      // turn them into DataException.
      throw rethrow(throwable);
    }
  }

  private SSLSocketFactory createSocketFactory() {
    if (socketFactory != null) {
      return socketFactory;
    }

    try {
      final List<X509TrustManager> trustManagers = new ArrayList<>();

      final TrustManagerFactory tmFactory = TrustManagerFactory
          .getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the JVM's default trust store; its first trust
      // manager is taken as the X509 one.
      tmFactory.init((KeyStore) null);
      trustManagers.add((X509TrustManager) tmFactory.getTrustManagers()[0]);

      // loadTlsKeyStore(true) supplies the application's own trusted certificates, whose manager
      // is added second.
      final KeyStore trustStore = TlsConnectionHelper.loadTlsKeyStore(true);
      final X509TrustManager trustStoreManager = TlsConnectionHelper.createTrustManager(trustStore);
      trustManagers.add(trustStoreManager);

      final CompositeTrustManager compositeTrustManager = new CompositeTrustManager(trustManagers);

      final SSLContext ctx = SSLContext.getInstance("SSL");
      // The composite is the context's only trust manager; null key managers mean no client
      // certificate, and null randomness selects the default source.
      ctx.init(null, new TrustManager[] { compositeTrustManager }, null);

      socketFactory = ctx.getSocketFactory();
    } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
      // On failure the error is logged and null is returned, and the next call tries to build the
      // factory again.
      LOGGER.log(Level.SEVERE, "while initializing SSL socket factory", e);
    }

    return socketFactory;
  }

  /** Rethrows checked exceptions without declaring them. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

}
