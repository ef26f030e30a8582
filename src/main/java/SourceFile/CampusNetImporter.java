/*
 * Fetches data from a CampusNet service and records a readable transcript of the exchange in a
 * shared log buffer. configure stores every setting in fields, so it must be called before run.
 * run clears the buffer and, depending on useNtlm, either drives a PeriodLoadTask and lists the
 * loaded periods, or posts two SOAP requests over basic authentication and logs the raw replies.
 * getLog returns the transcript of the most recent run.
 */
package SourceFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CampusNetImporter {

    /**
     * Shared by both fetch paths and emptied at the start of each run, so a second run replaces
     * the previous transcript.
     */
    private StringBuilder log = new StringBuilder();

    private String url;
    private AuthType authType;
    private String user;
    private String password;
    private String ntlmHost;
    private String ntlmDomain;
    private String semester;
    private boolean useNtlm;

    public CampusNetImporter() {
    }

    public void run() throws IOException {
        log.setLength(0);
        // Only the NTLM path uses authType, ntlmHost and ntlmDomain, and only the basic path uses
        // semester.
        if (useNtlm) {
            fetchWithNtlm(url, authType, user, password, ntlmHost, ntlmDomain, log);
        }
        else {
            fetchWithBasicAuth(url, user, password, semester, log);
        }
    }


    public void configure(String url, AuthType authType, String user, String password, String ntlmHost, String ntlmDomain, String semester, boolean useNtlm) {
        this.url = url;
        this.authType = authType;
        this.user = user;
        this.password = password;
        this.ntlmHost = ntlmHost;
        this.ntlmDomain = ntlmDomain;
        this.semester = semester;
        this.useNtlm = useNtlm;
    }

    /**
     * Temporarily sets the org.apache.http logger to FINE and the wire logger to SEVERE, and wraps
     * the headers logger's filter in a PasswordRedactingFilter; the finally block restores all
     * three, even when the task throws. The headers logger's level is left unchanged.
     */
    private void fetchWithNtlm(String url, AuthType bearer, String user, String password, String ntlmHost, String ntlmDomain, StringBuilder log) {
        Logger log1 = Logger.getLogger("org.apache.http");
        Logger log2 = Logger.getLogger("org.apache.http.wire");
        Logger log3 = Logger.getLogger("org.apache.http.headers");

        Level level1 = log1.getLevel();
        Level level2 = log2.getLevel();

        log1.setLevel(Level.FINE);
        log2.setLevel(Level.SEVERE);

        Filter filter3 = log3.getFilter();

        log3.setFilter(new PasswordRedactingFilter(filter3));
        try {
            // The holder receives the loaded periods, and preExecute has to run before execute.
            PeriodLoadTask task = new PeriodLoadTask(null);
            PeriodHolder holder = new PeriodHolder();
            task.setHolder(holder);
            task.configure(url, bearer, user, password, ntlmHost, ntlmDomain);

            task.preExecute();
            task.execute();

            // The summary is written only after execute returns, so if the task throws, the log
            // stays empty from the reset in run.
            log.append("URL: ");
            log.append(url);
            log.append("\n");
            if (Objects.nonNull(user)) {
                log.append("User: ");
                log.append(user);
                log.append("\n");
                log.append("Password: ");
                // Only whether the password is empty is logged, never its characters.
                log.append(password.isEmpty() ? "<empty>" : "********");
                log.append("\n");
            }
            log.append("\n\n");

            log.append("Semester erfolgreich geladen:\n");

            for (Period period : holder.periods) {
                log.append("* ");
                log.append(period.periodName);
                log.append(" (ID: ");
                log.append(period.periodId);
                log.append(")\n");
            }
        }
        finally {
            log1.setLevel(level1);
            log2.setLevel(level2);
            log3.setFilter(filter3);
        }
    }

    public String getLog() {
        return log.toString();
    }

    /**
     * Logs the request settings, then sends two SOAP requests in sequence, course data first and
     * lecturer data second, and appends both the requests and their replies to responseText.
     */
    private static void fetchWithBasicAuth(String urlAddress, String user, String password, String semesterId, StringBuilder responseText) throws IOException {

        URL url = new URL(urlAddress);

        if (Objects.nonNull(user)) {
            // Authenticator.setDefault is JVM-wide, so these credentials stay installed after this
            // method returns and also apply to later connections.
            Authenticator.setDefault(new LoggingAuthenticator(responseText, user, password));
        }

        responseText.append("URL: ");
        responseText.append(url);
        responseText.append("\n");
        responseText.append("Semester id: ");
        // A null semester is shown as <empty>, and SoapMessages sends it as an empty iSemester
        // element.
        responseText.append(Objects.isNull(semesterId) ? "<empty>" : semesterId);
        responseText.append("\n");

        if (Objects.nonNull(user)) {
            responseText.append("User: ");
            responseText.append(user);
            responseText.append("\n");
            responseText.append("Password: ");
            responseText.append(password.isEmpty() ? "<empty>" : "********");
            responseText.append("\n");
        }
        responseText.append("\n\n");

        // Each request opens its own connection, because an HttpURLConnection carries a single
        // request and reply.
        postSoapRequest(responseText, TlsConnectionHelper.openAuthenticatedConnection(url, true, user, password), "course data",
                SoapMessages.buildEventListRequest(semesterId));

        postSoapRequest(responseText, TlsConnectionHelper.openAuthenticatedConnection(url, true, user, password), "lecturer data",
                SoapMessages.buildInstructorListRequest(semesterId));
    }

    /**
     * Logs the envelope, posts it as XML, then copies the reply body line by line into the log. An
     * HTTP error reply is logged instead of thrown, and only a failure without an error body
     * propagates.
     */
    private static void postSoapRequest(StringBuilder responseText, HttpURLConnection conn, String type, String envelope) throws IOException {
        // Content-Length is taken from this same array that is later written, so the declared
        // length matches the bytes actually sent.
        byte[] entity = envelope.getBytes();

        responseText.append("Data type: ");
        responseText.append(type);
        responseText.append("\nSending:\n");
        responseText.append(envelope);
        responseText.append("\n\n");

        conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestMethod("POST");

        conn.setDoOutput(true);
        conn.setDoInput(true);

        // Allows 10 seconds to connect and 300 seconds (5 minutes) to read the reply.
        conn.setConnectTimeout(10_000);
        conn.setReadTimeout(300_000);

        try (OutputStream os = conn.getOutputStream()) {
            os.write(entity);
        }

        boolean asError = false;
        InputStreamReader inputStreamReader;
        // HttpURLConnection throws an IOException from getInputStream for status codes 400 and
        // above; the error body is then read instead, under a different heading.
        try {
            inputStreamReader = new InputStreamReader(conn.getInputStream());
        }
        catch (IOException ex) {
            asError = true;
            // getErrorStream() can return null, for example when nothing was received. The
            // original exception is then logged and rethrown.
            InputStream errorStream = conn.getErrorStream();
            if (errorStream == null) {
                responseText.append("Receiving error:\n").append(ex).append("\n");
                throw ex;
            }
            inputStreamReader = new InputStreamReader(errorStream);
        }

        if (asError) {
            responseText.append("Receiving error:\n");
        }
        else {
            responseText.append("Receiving:\n");
        }

        // readLine drops the original line terminators, and each line is re-terminated with a
        // single newline.
        try (BufferedReader br = new BufferedReader(inputStreamReader)) {
            String line = br.readLine();

            while (line != null) {
                responseText.append(line).append("\n");
                line = br.readLine();
            }
        }
    }

}
