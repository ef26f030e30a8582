/*
 * Builds the Apache HttpClient that the OData client uses for each request, with fixed timeouts,
 * TLS limited to 1.2 and 1.1, a custom hostname verifier and credentials bound to the target host
 * and port. ODataHelper.createClientFactory picks the constructor: the two-argument one gives
 * plain user/password credentials, the four-argument one gives NTLM credentials. close shuts down
 * the connection manager of a client made here.
 */
package SourceFile;

import java.net.URI;

import javax.net.ssl.SSLContext;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.olingo.client.api.http.HttpClientFactory;
import org.apache.olingo.commons.api.http.HttpMethod;

class CredentialHttpClientFactory implements HttpClientFactory {
    private final String user;
    private final String password;
    /**
     * Null selects plain user/password credentials in create; a non-null value selects
     * NTCredentials.
     */
    private final String ntDomain;
    private final String workstation;

    CredentialHttpClientFactory(String user, String password) {
        this.user = user;
        this.password = password;
        this.ntDomain = null;
        this.workstation = null;
    }

    CredentialHttpClientFactory(String user, String password, String ntDomain, String workstation) {
        this.user = user;
        this.password = password;
        this.ntDomain = ntDomain;
        this.workstation = workstation;
    }


    public HttpClient create(HttpMethod method, URI uri) {
        // Waits up to 5 s to connect and 1 s to lease a pooled connection. The read timeout is
        // configured in minutes, e.g. 5 gives 5*60*1000 = 300000 ms; the product is an int, so
        // values above 35791 minutes overflow.
        final RequestConfig requestConfig =
                RequestConfig.custom()
                        .setConnectTimeout(5000)
                        .setConnectionRequestTimeout(1000)
                        .setSocketTimeout(Config.getInt("campusnet.readtimeout") * 60 * 1000)
                        .build();

        final BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();

        // A URI without an explicit port yields -1, which AuthScope treats as any port on that
        // host.
        final AuthScope scope = new AuthScope(uri.getHost(), uri.getPort());
        if (ntDomain == null) {
            credentialsProvider.setCredentials(scope, new UsernamePasswordCredentials(user, password));
        } else {
            final NTCredentials ntCredentials = new NTCredentials(user, password, ntDomain, workstation);
            credentialsProvider.setCredentials(scope, ntCredentials);
        }

        final SSLContext sslContext = TlsConnectionHelper.getSSLContext();
        // Null cipher suites leave the JVM defaults in place; only the protocol versions are
        // restricted.
        final SSLConnectionSocketFactory socketFactory =
                new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1.2", "TLSv1.1"}, null, new
                        CertificateHostnameVerifier());

        // evictExpiredConnections makes the built client remove expired pooled connections in the
        // background.
        return HttpClientBuilder.create()
                       .setSSLSocketFactory(socketFactory)
                       .evictExpiredConnections()
                       .setDefaultRequestConfig(requestConfig)
                       .setDefaultCredentialsProvider(credentialsProvider)
                       .build();
    }

    public void close(HttpClient httpClient) {
        httpClient.getConnectionManager().shutdown();
    }

}
