/*
 * Host name verifier that passes each check to the default HttpsURLConnection verifier, captured
 * once when the class loads, so a default set later is not used.
 */
package de.talvano.common;

import de.talvano.common.annotation.Keep;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Checks host names with the platform's default verifier.
@Keep
public class IgnorantHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(final String hostname, final SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
