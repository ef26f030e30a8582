/*
 * Client-side variant of CertificateCheck: the check it applies to each trust manager it is handed
 * is checkClientTrusted.
 */
package SourceFile;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class ClientCertificateChecker extends CertificateCheck {
	ClientCertificateChecker(CompositeTrustManager compositeTrustManager, X509Certificate[] chain, String authType) {
		super(compositeTrustManager, chain, authType);
	}

	@Override
	void checkWith (X509TrustManager clientTrustManager) throws CertificateException
	{
		// The inherited host field is passed as the auth type argument, next to the stored chain.
		clientTrustManager.checkClientTrusted(certificates, host);
	}
}
