package SourceFile;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * One trust check of a {@link CompositeTrustManager}: the chain is trusted as soon as one of the
 * composite's managers accepts it. Subclasses decide how a single manager is asked.
 */
abstract class TrustManagerCheck {

	final CompositeTrustManager compositeTrustManager;
	final X509Certificate[] chain;
	final String authType;

	TrustManagerCheck(CompositeTrustManager compositeTrustManager, X509Certificate[] chain, String authType) {
		this.compositeTrustManager = compositeTrustManager;
		this.chain = chain;
		this.authType = authType;
	}

	/**
	 * Asks one trust manager about the chain.
	 *
	 * @throws CertificateException if that manager rejects the chain
	 */
	abstract void checkClientTrust(X509TrustManager manager) throws CertificateException;

	/**
	 * Asks the managers in turn and returns with the first that accepts the chain.
	 *
	 * @throws CertificateException the rejection of the last manager, if none accepts the chain
	 */
	void check() throws CertificateException {
		CertificateException rejection = null;
		for (X509TrustManager manager : compositeTrustManager.managers) {
			try {
				checkClientTrust(manager);
				return;
			} catch (CertificateException e) {
				rejection = e;
			}
		}
		throw rejection != null ? rejection : new CertificateException("No trust manager is configured");
	}
}
