/*
 * Keeps a static list of extra key stores and, on each request, turns it together with the
 * platform trust store into a composite trust manager, from which SSL contexts and mail socket
 * factories are built. initTrust loads the stored server key store and installs that trust as the
 * HttpsURLConnection default, and reloadTrust empties the list and repeats this after the store
 * was changed. All the openConnection variants go through openConfiguredConnection, which refuses
 * plain http where required, applies the context, host name check, timeouts and request settings,
 * and can check the response code. fetchCertificates and fetchCertificatesSmtp use a trust manager
 * that records whatever chain a server sends, so the certificates can be shown before they are
 * trusted. The proxy helpers read the JDK's proxy system properties and the stored proxy
 * credentials.
 */
package SourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

import com.sun.mail.util.MailSSLSocketFactory;

/**
 * Helpers for the TLS and HTTP connections of the program: key stores with trusted certificates,
 * the SSL context built from them, the proxy of the JDK's networking properties and basic
 * authentication.
 */
public class TlsConnectionHelper {

    private static final Logger LOGGER = Logger.getLogger(TlsConnectionHelper.class.getName());

    /** Key stores whose certificates are trusted besides the platform's trust store. */
    private static final List<KeyStore> addedKeyStores = new ArrayList<>();

    /**
     * The common name (CN) of a distinguished name such as "CN=host, O=Org"; the whole text when it
     * holds no CN or can't be parsed.
     */
    public static String extractCommonName(String distinguishedName) {
        // The first CN in getRdns order wins, and LdapName keeps that order from the rightmost
        // component leftwards. The type is matched case-insensitively, so "cn=host" also gives
        // "host", while a name without CN such as "O=Org" falls through and is returned whole.
        try {
            for (Rdn rdn : new LdapName(distinguishedName).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            // Logged at FINE only, so plain text that is not a DN stays quiet at the default log
            // level; the method still returns the input.
            LOGGER.log(Level.FINE, "not a distinguished name: " + distinguishedName, e);
        }
        return distinguishedName;
    }

    /**
     * A trust manager that accepts the chains that the certificates of the given key store sign.
     */
    public static X509TrustManager createTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's default trust store, which
        // createCompositeTrustManager relies on for its first entry.
        factory.init(keyStore);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        // Reached only when the provider returns no X.509 manager; callers pass this on as a
        // security exception.
        throw new KeyStoreException("no X.509 trust manager for the key store");
    }

    /**
     * Reads a key store file (JKS or PKCS12, found by its content). A missing file gives an empty
     * key store; a file that can't be read gives null.
     */
    public static @Nullable KeyStore loadKeyStoreFile(@Nullable File file, boolean printTrace) {
        try {
            // A null or missing file yields a usable empty store, which certificates can be added
            // to and saved, rather than null.
            if (file == null || !file.exists()) {
                KeyStore keyStore = KeyStore.getInstance("JKS");
                // load(null, null) is what initialises an empty key store; without it every later
                // call on the store throws KeyStoreException.
                keyStore.load(null, null);
                return keyStore;
            }
            // The key store holds trusted certificates only; without a password its integrity is
            // not checked and the certificates can still be read.
            return KeyStore.getInstance(file, (char[]) null);
        } catch (IOException | GeneralSecurityException e) {
            // printTrace only controls logging; a store that can't be read returns null either
            // way.
            if (printTrace) {
                LOGGER.log(Level.SEVERE, "could not read key store " + file, e);
            }
            return null;
        }
    }

    /**
     * Writes the key store into a new temporary file, which the caller deletes after use.
     */
    public static File writeKeyStoreToFile(KeyStore keyStore) {
        try {
            File file = TempFiles.createTempFile("keystore", ".jks");
            try (OutputStream out = new FileOutputStream(file)) {
                // Read back without a password (see loadKeyStoreFile); JKS needs one to store.
                keyStore.store(out, new char[0]);
            }
            return file;
        } catch (IOException | GeneralSecurityException e) {
            // Failures are turned into an unchecked exception, so callers need no
            // checked-exception handling.
            throw new IllegalStateException("could not write key store", e);
        }
    }

    /**
     * Trusts the certificates of the key store in the connections of {@link #getSSLContext()}; a
     * null key store (one that could not be read) is ignored.
     */
    public static synchronized void addKeyStore(@Nullable KeyStore keyStore) {
        // Synchronized together with getSSLContext and getMailSocketFactory, so the list never
        // changes while createCompositeTrustManager iterates it.
        if (keyStore != null) {
            addedKeyStores.add(keyStore);
        }
    }

    /**
     * An SSL context that accepts a server chain when the platform's trust store or one of the added
     * key stores accepts it.
     */
    public static synchronized SSLContext getSSLContext() {
        try {
            // A new context is built on every call. Key stores added later therefore count for
            // contexts built later, while a factory already installed by initTrust keeps the trust
            // it was built with.
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null random source
            // selects the default one.
            context.init(null, new TrustManager[] { createCompositeTrustManager() }, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("could not set up TLS", e);
        }
    }

    /**
     * A socket factory for the mail connections that trusts the same certificates as
     * {@link #getSSLContext()}; null when it can't be set up, so that the mail defaults apply.
     */
    public static synchronized @Nullable MailSSLSocketFactory getMailSocketFactory() {
        try {
            // A new factory per call, built from the same composite trust as getSSLContext, so
            // mail and HTTP trust the same certificates.
            MailSSLSocketFactory factory = new MailSSLSocketFactory();
            factory.setTrustManagers(new TrustManager[] { createCompositeTrustManager() });
            return factory;
        } catch (GeneralSecurityException e) {
            LOGGER.log(Level.SEVERE, "could not set up TLS for mail", e);
            // Returning null lets the mail setup fall back to its own defaults instead of failing.
            return null;
        }
    }

    /**
     * Builds one manager per source: the platform trust first, then one per added key store in the
     * order they were added. It is called only from synchronized methods, so the list is stable
     * while it is read.
     */
    private static X509TrustManager createCompositeTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        List<X509TrustManager> trustManagers = new ArrayList<>();
        // A null key store gives the platform's default trust.
        trustManagers.add(createTrustManager(null));
        for (KeyStore keyStore : addedKeyStores) {
            trustManagers.add(createTrustManager(keyStore));
        }
        return new CompositeTrustManager(trustManagers);
    }

    /**
     * The key store of trusted server certificates: the server key store of the storage (a system
     * setting, also with a project open), which {@link Application#start()} trusts and the certificate
     * dialog extends.
     */
    public static @Nullable KeyStore loadTlsKeyStore(boolean printTrace) {
        return KeyStoreFiles.loadKeyStore(ServerSettings.serverSslKeyStore, Evaluation.getStorage(), printTrace);
    }

    /**
     * Stores the key store of trusted server certificates (see {@link #loadTlsKeyStore(boolean)}).
     */
    public static void saveKeyStore(KeyStore keyStore) {
        KeyStoreFiles.storeKeyStore(ServerSettings.serverSslKeyStore, Evaluation.getStorage(), keyStore);
    }

    /**
     * Makes the connections that open with the JDK's defaults (HttpsURLConnection) trust the key
     * stores, loading the key store of trusted server certificates when none was added yet.
     */
    public static synchronized void initTrust() {
        // Loading happens only while nothing was added, so stores added earlier suppress it. A
        // failed load adds nothing, because null is ignored, so the list stays empty and the next
        // initTrust tries again.
        if (addedKeyStores.isEmpty()) {
            addKeyStore(loadTlsKeyStore(true));
        }
        // This covers HttpsURLConnections created afterwards; connections from
        // openConfiguredConnection set their own factory anyway.
        HttpsURLConnection.setDefaultSSLSocketFactory(getSSLContext().getSocketFactory());
    }

    /**
     * Reads the key store of trusted server certificates again after it was changed, and trusts it
     * instead of the one read before.
     */
    public static synchronized void reloadTrust() {
        // Clearing first makes initTrust load the store again. It also drops any other store added
        // through addKeyStore.
        addedKeyStores.clear();
        initTrust();
    }

    /**
     * Skips the host name check of {@link CertificateHostnameVerifier} for the host whose
     * certificate the user imported.
     */
    public static void ignoreHostname(String hostname) {
        // The key is built per host, so host "mail" gives "ssl.ignore.hostname.mail".
        Config.setBoolean("ssl.ignore.hostname." + hostname, true);
    }

    /**
     * The certificates that the server of the https URL presents, whether they are trusted or not,
     * so that the user can choose which of them to import.
     */
    public static X509Certificate[] fetchCertificates(URL url) throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        final List<X509Certificate> chain = new ArrayList<>();
        SSLContext context = SSLContext.getInstance("TLS");
        // The recording manager accepts any chain, so the handshake completes even for
        // certificates that are not trusted yet.
        context.init(null, new TrustManager[] { createRecordingTrustManager(chain) }, null);
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(url.getHost(), port)) {
            // Forcing the handshake is what calls the trust manager; a socket handshakes lazily on
            // first I/O, which never happens here.
            socket.startHandshake();
        }
        // The list stays empty when the trust manager was never called during the handshake.
        if (chain.isEmpty()) {
            throw new KeyStoreException("the server presented no certificates: " + url);
        }
        return chain.toArray(new X509Certificate[0]);
    }

    /**
     * The certificates that the mail server at the URL's host and port presents when a mail
     * connection with the given transport security opens (STARTTLS or SSL).
     */
    public static X509Certificate[] fetchCertificatesSmtp(URL url, TransportSecurity security) throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        final List<X509Certificate> chain = new ArrayList<>();
        final MailSSLSocketFactory factory;
        try {
            // A factory of its own, so recording the chain never touches the shared trust of
            // getMailSocketFactory.
            factory = new MailSSLSocketFactory();
            factory.setTrustManagers(new TrustManager[] { createRecordingTrustManager(chain) });
        } catch (GeneralSecurityException e) {
            throw new KeyManagementException("could not set up TLS for mail", e);
        }
        Properties properties = new Properties();
        // The properties are copied into a fresh Properties object, so adding the socket factory
        // entry below leaves the map returned by security unchanged.
        properties.putAll(security.getMailProperties());
        String protocol = security.getProtocol();
        // JavaMail reads the factory object from mail.<protocol>.ssl.socketFactory, for example
        // "mail.smtp.ssl.socketFactory" for protocol "smtp".
        properties.put("mail." + protocol + ".ssl.socketFactory", factory);
        try {
            // Session.getInstance, unlike the shared default session, takes exactly these
            // properties.
            Transport transport = Session.getInstance(properties).getTransport(protocol);
            try {
                // Connects without credentials; only the TLS handshake inside connect matters
                // here.
                transport.connect(url.getHost(), url.getPort(), null, null);
            } finally {
                // Closing in finally also runs when connect fails after the handshake; an
                // exception from close is caught below like one from connect.
                transport.close();
            }
        } catch (MessagingException e) {
            // The handshake may have passed before the server refused the rest.
            if (chain.isEmpty()) {
                // A MessagingException is swallowed when a chain was already recorded, so a later
                // refusal by the server, for example of login, still returns the certificates.
                throw new IOException("could not connect to " + url.getHost() + ":" + url.getPort(), e);
            }
        }
        // This covers a connection that completed without any TLS handshake.
        if (chain.isEmpty()) {
            throw new KeyStoreException("the server presented no certificates: " + url.getHost());
        }
        return chain.toArray(new X509Certificate[0]);
    }

    /**
     * A trust manager that accepts every server chain and puts it into the list, so that the user
     * can look at the certificates before trusting them.
     */
    private static X509TrustManager createRecordingTrustManager(final List<X509Certificate> chain) {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
                // Only a server's chain is fetched; no client is accepted.
                throw new CertificateException("server certificates only");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certificates, String authType) {
                // Clearing first means a repeated handshake leaves only the latest chain in the
                // list.
                chain.clear();
                chain.addAll(List.of(certificates));
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // An empty list means no issuers are suggested to the peer.
                return new X509Certificate[0];
            }
        };
    }

    /**
     * Sends user and password as HTTP basic authentication with the request.
     */
    public static void setBasicAuth(HttpURLConnection connection, String user, String password) {
        // Example: user "a" and password "b" give "a:b", which encodes to the header "Basic YTpi".
        String credentials = user + ":" + password;
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The https URL of the host and port, as the certificate fetch connects to it.
     */
    public static URL buildHttpsUrl(String host, int port) throws MalformedURLException {
        // An empty path; a port of -1 leaves the port out, and fetchCertificates then uses 443.
        return new URL("https", host, port, "");
    }

    /**
     * Opens a connection to the URL (see {@link #openConfiguredConnection}).
     *
     * @param requireHttps whether plain http is refused unless klops.allow.http is enabled
     */
    public static URLConnection openConnection(URL url, boolean requireHttps) throws IOException {
        // With no response check nothing connects here, so the caller can still set request
        // properties before connecting.
        return openConfiguredConnection(url, requireHttps, null, null, null, false);
    }

    /**
     * Opens an http(s) connection to the URL (see {@link #openConfiguredConnection}).
     */
    public static HttpURLConnection openHttpConnection(URL url, boolean requireHttps) throws IOException {
        // A non-http scheme, such as a file URL, ends in an IOException from asHttpConnection.
        return asHttpConnection(openConnection(url, requireHttps));
    }

    /**
     * Opens an http(s) connection whose connect and read timeouts are the given milliseconds (none
     * when null); with failOnError a response other than 200 throws (see
     * {@link #openConfiguredConnection}).
     */
    public static HttpURLConnection openHttpConnectionWithTimeout(URL url, boolean requireHttps,
            @Nullable Integer timeoutMillis, boolean failOnError) throws IOException {
        // Only the configurator and the error formatter are left out.
        return asHttpConnection(openConfiguredConnection(url, requireHttps, null, null, timeoutMillis, failOnError));
    }

    /**
     * Opens an http(s) connection that sends user and password as HTTP basic authentication.
     */
    public static HttpURLConnection openAuthenticatedConnection(URL url, boolean requireHttps, String user,
            String password) throws IOException {
        // The connection is not yet connected, so the Authorization header can still be added.
        HttpURLConnection connection = openHttpConnection(url, requireHttps);
        setBasicAuth(connection, user, password);
        return connection;
    }

    /**
     * Opens a connection to the URL. An https connection trusts the certificates of
     * {@link #getSSLContext()} and checks the host name with {@link CertificateHostnameVerifier}.
     *
     * @param requireHttps refuse a plain http URL unless klops.allow.http is enabled, as the portal
     *            connections do
     * @param errorFormatter with failOnError: takes the server's message out of the error response
     * @param configurator sets request properties before the connection is made
     * @param timeoutMillis connect and read timeout; null keeps the JDK's (none)
     * @param failOnError connect at once and throw an IOException for a response other than 200: the
     *            formatter's message, else one that ends with the response code
     */
    public static URLConnection openConfiguredConnection(URL url, boolean requireHttps,
            @Nullable Formatter errorFormatter, @Nullable Consumer<URLConnection> configurator,
            @Nullable Integer timeoutMillis, boolean failOnError) throws IOException {
        // The configuration flag is consulted only for a plain http URL when https is required;
        // https and other schemes pass this check.
        if (requireHttps && "http".equals(url.getProtocol()) && !Config.isEnabled("klops.allow.http")) {
            throw new IOException("Kommunikation muss per HTTPS-Protokoll erfolgen!");
        }
        // openConnection does not connect yet, so every setting below still takes effect.
        URLConnection connection = url.openConnection();
        // The per-connection factory and verifier override whatever JDK defaults initTrust or
        // other code installed.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(getSSLContext().getSocketFactory());
            ((HttpsURLConnection) connection).setHostnameVerifier(new CertificateHostnameVerifier());
        }
        // The same value is used for connecting and reading, so 5000 gives 5 seconds for each; 0
        // would mean no limit in the JDK.
        if (timeoutMillis != null) {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
        }
        // The configurator runs before getResponseCode because request properties can't be set
        // once the connection is made.
        if (configurator != null) {
            configurator.accept(connection);
        }
        if (failOnError && connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            // getResponseCode connects and sends the request. Any code other than 200 fails,
            // including other 2xx codes such as 201 or 204.
            int code = http.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                String message = null;
                InputStream error = http.getErrorStream();
                // The error body is read only when a formatter is given, and it is closed after
                // reading.
                if (error != null && errorFormatter != null) {
                    try (InputStream in = error) {
                        message = errorFormatter.format(IOUtils.toString(in, StandardCharsets.UTF_8));
                    }
                }
                // A formatter that returns null also falls back, so a 404 gives "Server returned
                // HTTP response code: 404".
                throw new IOException(message != null ? message : "Server returned HTTP response code: " + code);
            }
        }
        // The connection is already connected when failOnError checked the response, and
        // unconnected otherwise.
        return connection;
    }

    private static HttpURLConnection asHttpConnection(URLConnection connection) throws IOException {
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("not an http(s) address: " + connection.getURL());
        }
        return (HttpURLConnection) connection;
    }

    /**
     * Sends the proxy user and password of the network settings (https.proxy.user/pass, or
     * http.proxy.user/pass for plain http) as proxy authentication, when a proxy is set for the
     * connection's protocol and a user is given.
     */
    public static void applyProxyAuth(HttpURLConnection connection) {
        String protocol = connection.getURL().getProtocol();
        // Only "https" selects the https proxy; every other protocol uses the http proxy, while
        // its own name still forms the keys, for example "https.proxy.user" and
        // "https.proxy.pass".
        Proxy proxy = "https".equals(protocol) ? getHttpsProxy() : getHttpProxy();
        String user = Settings.getString(protocol + ".proxy.user");
        if (proxy == null || user == null || user.isBlank()) {
            return;
        }
        String password = Settings.getString(protocol + ".proxy.pass");
        // A missing password is sent as empty, so user "u" alone gives "u:".
        String credentials = user + ":" + (password == null ? "" : password);
        connection.setRequestProperty("Proxy-Authorization",
                "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The proxy of the JDK's networking properties http.proxyHost/http.proxyPort, or null.
     */
    public static @Nullable Proxy getHttpProxy() {
        return proxyOf("http", 80);
    }

    /**
     * The proxy of the JDK's networking properties https.proxyHost/https.proxyPort, or null.
     */
    public static @Nullable Proxy getHttpsProxy() {
        return proxyOf("https", 443);
    }

    /**
     * Whether a proxy is set for http or https connections.
     */
    public static boolean hasProxy() {
        // The system properties are read again on each call, so changes made at runtime show up
        // here.
        return getHttpProxy() != null || getHttpsProxy() != null;
    }

    private static @Nullable Proxy proxyOf(String protocol, int defaultPort) {
        String host = System.getProperty(protocol + ".proxyHost");
        // A blank host counts as no proxy, just like an absent one.
        if (host == null || host.isBlank()) {
            return null;
        }
        // Integer.getInteger returns the default when the property is missing or not a number, so
        // a host set without https.proxyPort uses 443.
        int port = Integer.getInteger(protocol + ".proxyPort", defaultPort);
        // createUnresolved does no name lookup here; the host is resolved when a connection goes
        // through the proxy.
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
