/*
 * An X509TrustManager that passes every check, and the accepted-issuer list, to one delegate
 * obtained from TlsConnectionHelper.createTrustManager with a null argument. It adds no logic of
 * its own, so a chain passes or fails exactly as that delegate decides.
 */
package SourceFile;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

    // The JDK's default trust manager, which checks the chains against the platform's trust store.
    private final X509TrustManager platformTrust;

    /**
     * Construction fails with the helper's checked exceptions when the delegate cannot be created,
     * so no instance exists without one.
     */
    TrustAllManager() throws NoSuchAlgorithmException, KeyStoreException {
        platformTrust = TlsConnectionHelper.createTrustManager(null);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrust.getAcceptedIssuers();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        platformTrust.checkClientTrusted(certs, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        platformTrust.checkServerTrusted(certs, authType);
    }
}
