/*
 * Checks a server's certificate chain by handing the certificates and host kept by
 * CertificateCheck to a given X509TrustManager, which throws CertificateException when it rejects
 * them.
 */
package SourceFile;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class CertPinTrustManager extends CertificateCheck {
    CertPinTrustManager(CompositeTrustManager manager, X509Certificate[] x509Certificates, String host) {
        super(manager, x509Certificates, host);
    }

    @Override
    void checkWith(X509TrustManager manager) throws CertificateException {
        manager.checkServerTrusted(certificates, host);
    }
}
