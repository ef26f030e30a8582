package SourceFile;

import de.talvano.common.Stuff;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Factory fuer SSL-Kontext mit TLS-Versionsauswahl.
 *
 * Die Version wird aus der Konfiguration in der application.properties gelesen.
 * n/a - default = "TLSv1.3"
 * n/a - z. B.: zensusserver.tlsversion=TLSv1.3
 *
 * Unterstuetzte Wert: TLSv1.3, TLSv1.2
 */
public class TlsContextFactory {

private static final Logger LOGGER = Logger.getLogger( TlsContextFactory.class.getName() );

private static final List<String> SUPPORTED_TLS_VERSIONS = List.of("TLSv1.3", "TLSv1.2");

/**
 * Null, empty or unsupported values all fall back to TLSv1.3 with a warning, so this never returns
 * an unsupported version. For example, "TLSv1.1" gives "TLSv1.3".
 */
public static String resolveTlsVersion(String requestedTlsVersion) {
	if (requestedTlsVersion == null || !SUPPORTED_TLS_VERSIONS.contains( requestedTlsVersion )) {
		if (Stuff.isEmpty(requestedTlsVersion, true)) {
			LOGGER.log(Level.WARNING, "no desired TLS version specified in application properties -> using TLSv1.3");
		}
		else {
			LOGGER.log(Level.WARNING, "none of the supported TLS versions: " + requestedTlsVersion + " -> reverting back to TLSv1.3");
		}
		return "TLSv1.3";
	}
	return requestedTlsVersion;
}

/**
 * Erstellt eine javax.net.ssl.SSLContext mit KeyStore/TrustStore aus den Classpath-Ressourcen und dem konfigurierten TLS-Protokoll.
 *
 * @param keyStoreFile		Pfad zur JKS KeyStore
 * @param keyStorePass		Passwort zur KeyStore
 * @param trustStoreFile	Pfad zur JKS TrustStore
 * @param trustStorePass	Passwort zu TrustStore
 * @return Ergibt eine SSL-Kontext oder wirft eine SslSetupException
 */
public static SSLContext createSslContext(final String keyStoreFile,
										  final char[] keyStorePass,
										  final String trustStoreFile,
										  final char[] trustStorePass) throws SslSetupException {
	try {
		String tlsVersion = resolveTlsVersion(Config.get("zensusserver.tlsversion"));
		// Pinned to the SunJSSE provider; a runtime without it fails with NoSuchProviderException.
		SSLContext sc = SSLContext.getInstance( tlsVersion, "SunJSSE" );

		KeyStore ks = KeyStore.getInstance( "JKS" , "SUN" );
		KeyStore ts = KeyStore.getInstance( "JKS" , "SUN" );
		// Paths are resolved as classpath resources relative to this class, so a leading slash
		// makes them absolute in the classpath.
		InputStream ksIs = TlsContextFactory.class.getResourceAsStream( keyStoreFile );
		InputStream tsIs = TlsContextFactory.class.getResourceAsStream( trustStoreFile );
		// getResourceAsStream returns null for a missing resource, so it is turned into an
		// IOException and reported as SslSetupException.
		if (ksIs == null) {
			throw new IOException("Could not find private key file " + keyStoreFile);
		}
		if (tsIs == null) {
			throw new IOException("Could not find trust store file " + trustStoreFile);
		}
		ks.load( ksIs, keyStorePass);
		ts.load( tsIs, trustStorePass);

		TrustManagerFactory tmf = TrustManagerFactory.getInstance( "SunX509","SunJSSE" );
		tmf.init( ts );
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( "SunX509" ,"SunJSSE" );
		kmf.init( ks, keyStorePass );
		// Null for the SecureRandom lets the context pick its default source.
		sc.init( kmf.getKeyManagers(), tmf.getTrustManagers(), null );

		return sc;
	}
	catch ( IOException ex ) {
		throw new SslSetupException( "Could not load keys or certificates", ex );
	}
	catch ( NoSuchAlgorithmException | KeyManagementException | UnrecoverableKeyException | CertificateException
			| KeyStoreException | NoSuchProviderException ex ) {
		throw new SslSetupException( "Could not initialize SSLContext", ex );
	}
}
}
