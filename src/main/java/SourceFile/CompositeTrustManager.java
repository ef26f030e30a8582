/*
 * Combines several X509 trust managers into one. The constructor keeps the non-null ones in order,
 * and getAcceptedIssuers concatenates their issuers. The two check methods pass the chain and auth
 * type, together with this composite, to ClientCertificateChecker or CertPinTrustManager, which
 * reject by throwing CertificateException.
 */
package SourceFile;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

public class CompositeTrustManager implements X509TrustManager {

    final List<X509TrustManager> managers = new ArrayList<>();

    public CompositeTrustManager(@NotNull List<X509TrustManager> managerList) {
        for(X509TrustManager mgr : managerList) {
            // Null entries are dropped, so the list can end up empty.
            if (mgr != null) {
                managers.add(mgr);
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        final List<X509Certificate> allIssuers = new ArrayList<X509Certificate>();
        for(X509TrustManager mgr : managers) {
            // Issuers trusted by more than one manager appear once per manager.
            allIssuers.addAll(List.of(mgr.getAcceptedIssuers()));
        }
        return allIssuers.toArray(new X509Certificate[0]);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        new ClientCertificateChecker(this, x509Certificates, s).checkAll();
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        new CertPinTrustManager(this, x509Certificates, s).checkAll();
    }
}
