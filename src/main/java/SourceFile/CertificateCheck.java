package SourceFile;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Handles one certificate validation at a time. For each trust manager, a
 * subclass of this class is used to check if the trust manager considers the
 * given certificate to be valid. If at least one trust manager deems the
 * certificate valid, then everything is fine.
 * Each subclass implements one method which checks the certificates
 * with a single javax.net.ssl.X509TrustManager.
 */
abstract class CertificateCheck {
    protected X509Certificate[] certificates;
    final CompositeTrustManager trustManager;
    protected final String host;

    CertificateCheck(
            CompositeTrustManager trustManager,
            X509Certificate[] certificates,
            String host) {
        this.trustManager = trustManager;
        this.certificates = certificates;
        this.host = host;
    }

    final void checkAll() throws CertificateException {

        // With no trust managers configured, every certificate chain is rejected.
        if (trustManager.managers.isEmpty()) {
            throw new CertificateException("No trust managers configured");
        }

        Exception lastException = null;
        boolean isValid = false;
        // Every manager is tried even after one accepts; one success is enough, and only the last
        // failure is kept as the cause.
        for (X509TrustManager fallbackTm : trustManager.managers) {
            try {
                checkWith(fallbackTm);

                isValid = true;
            } catch (Exception e) {
                lastException = e;
            }
        }

        if (!isValid) {
            // Managers are non-empty and none succeeded, so at least one exception was caught.
            assert lastException != null;
            throw new CertificateException(lastException);
        }
    }

    /**
     * Must throw when fallbackTm rejects the chain; returning normally counts as acceptance.
     */
    abstract void checkWith(X509TrustManager fallbackTm) throws CertificateException;

}
