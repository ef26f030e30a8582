/*
 * Wraps another X509TrustManager so that every trust decision goes to it, while the server chain
 * from the latest check is kept for later reading. createDefault builds one around the platform's
 * default trust manager. A caller installs the collector in a TLS context, lets a handshake run,
 * and then reads getServerChain. The chain is stored before the delegate checks it, so it can
 * still be read when the check throws.
 */
package SourceFile;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

public class CertificateCollector implements X509TrustManager {

    /**
     * The X509TrustManager all trust decisions are delegated to.
     */
    private final X509TrustManager defaultTrustManager;

    /**
     * Null until the first server check; each later checkServerTrusted call replaces it.
     */
    private X509Certificate[] serverChain;


    public CertificateCollector(X509TrustManager trustManager) {
        this.defaultTrustManager = trustManager;
    }

    @SneakyThrows
    public static CertificateCollector createDefault() {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trust store.
        factory.init((KeyStore) null);
        // Takes the factory's first manager and casts it; the JDK's default factory yields an
        // X509TrustManager here.
        return new CertificateCollector((X509TrustManager) factory.getTrustManagers()[0]);
    }


    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // delegate
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Stored before delegating, so a chain the delegate rejects with an exception is still
        // kept.
        this.serverChain = chain;
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    public X509Certificate[] getServerChain() {
        // Returns the stored array itself, not a copy; null when no server check has run yet.
        return serverChain;
    }

}
