/*
 * Holds one TLS connection to the server and speaks its line-based text protocol. Each request
 * sends one command line and calls readResponse to take the reply's first word. checkError then
 * turns an ERROR reply into an exception, and the handling branch consumes the line with
 * readValue, readTokens or acknowledge. Multi-line replies are framed by BEGIN and END lines.
 * getInstance creates a single static instance lazily, and disconnect drops it.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.UpdateFile;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Alle für die Kommunikation mit dem ZensusServer-Servlet
 * notwendigen Aktionen und Datenstrukturen sind in dieser
 * Klasse gekapselt.
 *
 */
public class ServerConnection {

    private static final Logger logger = Logger.getLogger(ServerConnection.class.getName());

    private SSLSocket socket;
    private ProtocolReader reader;
    private static ServerConnection instance = null;
    private PrintWriter writer;
    /**
     * Full text and first word of the latest reply seen by readResponse; every request method
     * branches on lastCommand.
     */
    private String lastMessage;
    private String lastCommand;
    /**
     * Fixed at construction. getInstance refuses a different type, and the UPDATE, CHANGELOG and
     * CLIENT commands send its code.
     */
    private UpdateType clientType;

    /**
     * Builds the socket factory from the two named stores, connects to the host and port from
     * Config, and completes the TLS handshake before any protocol traffic. A non-numeric port
     * makes Integer.parseInt throw NumberFormatException.
     */
    private ServerConnection(UpdateType clientType) throws IOException {
        this.clientType = clientType;

        logger.log(Level.FINE, "Initializing ssl");
        SSLSocketFactory ssf = TlsContextFactory.createSslContext(
                "cl_priv_store", "KEYSTORE_PASSWORD".toCharArray(),
                "srv_pub_store", "KEYSTORE_PASSWORD".toCharArray()).getSocketFactory();
        if (ssf == null) {
            throw new SslSetupException("Could not initialize ZensusSSLContext.");
        }

        logger.log(Level.FINE, "Creating ssl socket");
        socket = (SSLSocket) ssf.createSocket(
                Config.get("zensusserver.host"),
                Integer.parseInt(Config.get("zensusserver.port")));

        logger.log(Level.FINE, "Starting ssl handshake");
        socket.startHandshake();

        reader = new ProtocolReader(socket);

        try {
            writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not create PrintWriter. Exiting.");
            quit();
        }
    }

    /**
     * Creates the connection on the first call and returns the same one afterwards; asking for
     * another client type then throws IllegalStateException. If construction throws, instance
     * stays null and the next call tries again.
     */
    public static synchronized ServerConnection getInstance(UpdateType clientType) throws IOException {
        if (instance == null) {
            logger.log(Level.FINE, "Creating uniqueZensusClient");
            instance = new ServerConnection(clientType);
        } else {
            if (instance.clientType != clientType) {
                throw new IllegalStateException("Non-matching client types");
            }
        }
        return instance;
    }

    /**
     * Sends QUIT and forgets the instance, so the next getInstance opens a new connection,
     * possibly for another client type. It does nothing when no connection exists.
     */
    public static void disconnect() {
        if (instance == null) {
            return;
        }
        instance.quit();
        instance = null;
    }

    /**
     * Prüft, ob der Server einen Fehler gemeldet hat, und wirft diesen
     * gegebenenfalls als Exception.
     */
    private void checkError() throws AuthenticationException, CommunicationException {
        // Only an ERROR reply is handled here; any other reply line is left for the caller to
        // consume.
        if (!lastCommand.equals("ERROR")) {
            return;
        }

        String params;
        String origin;
        String message;

        try {
            params = reader.readValue("ERROR");
        } catch (UnexpectedMessageException uex) {
            // If the reader rejects the line as an ERROR line, no exception is raised and the
            // caller goes on.
            return;
        }

        origin = params;
        message = "";
        // Splits at the first space only when that space is past position 0. "AUTH bad pin" gives
        // origin AUTH and message "bad pin", while a bare "AUTH" keeps the message empty.
        if (params.indexOf(' ') > 0) {
            origin = params.substring(0, params.indexOf(' '));
            message = params.substring(params.indexOf(' ') + 1);
        }

        logger.log(Level.FINE, "Server sent error message: "
                + "Origin: " + origin + ", reason: \"" + message + "\"");

        // Only the AUTH origin becomes AuthenticationException; every other origin becomes
        // CommunicationException. readValue has already consumed the ERROR line.
        if (origin.equals("AUTH")) {
            throw new AuthenticationException(message);
        } else {
            throw new CommunicationException(message);
        }

    }

    /**
     * Beendet die Communication mit dem Server und sendet das "QUIT"-Kommando
     */
    private void quit() {
        send("QUIT");
        try {
            readResponse();
        } catch (ConnectionLostException e) {
            // Der Server antwortet nicht mehr; der Socket wird trotzdem geschlossen.
            try {
                socket.close();
            } catch (IOException ioe) {
                logger.log(Level.SEVERE, "Could not close socket for client.");
            }
        }
        // An ERROR answer to QUIT only leads to closing the socket, so quit itself throws no
        // checked exception.
        try {
            checkError();
        } catch (AuthenticationException | CommunicationException e) {
            // dito siehe oben
            try {
                socket.close();
            } catch (final IOException e1) {
                logger.log(Level.SEVERE, "Could not close socket for client.");
            }
        }
    }

    /**
     * Sendet einen Befehl zum Server.
     *
     * @param message
     *            Befehl, der gesendet werden soll.
     */
    private void send(String message) {
        writer.println(message);
        writer.flush();
    }

    /**
     * Setzt die Sprache fuer alle Meldungen und Kommandos, die der Server
     * zurueckgibt auf das gewuenschte Locale.
     *
     * @param locale
     *            Das gewünschte Locale.
     */
    public void setLanguage(Locale locale) throws AuthenticationException, CommunicationException, ConnectionLostException {
        // For Locale.GERMANY this sends "LANGUAGE de de ", with the empty variant leaving a
        // trailing space.
        send("LANGUAGE " + locale.getLanguage().toLowerCase()
                + " " + locale.getCountry().toLowerCase()
                + " " + locale.getVariant().toLowerCase());

        readResponse();

        checkError();

        if (lastCommand.equals("LANGUAGEOK")) {
            String params;

            try {
                params = reader.readValue("LANGUAGEOK");
            } catch (UnexpectedMessageException uex) {
                throw new CommunicationException(Messages.getString("zensusclient.er.genericprotocolerror", 39));
            }

            logger.log(Level.FINE, "Server set language: " + params);
        }
    }

    public int authenticate(String username, String pin)
            throws AuthenticationException, CommunicationException, ConnectionLostException {
        // Spaces in the credentials are encoded because the command fields are separated by
        // spaces.
        String escaped_username = ClientHandler.encodeSpaces(username);
        String escaped_password = ClientHandler.encodeSpaces(pin);

        send("AUTH " + Initializer.getClientId()
                + " " + escaped_username + " " + escaped_password + " ");

        readResponse();

        checkError();

        int uid = 0;
        // The AUTHOK value is parsed as the user id; a non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        if (lastCommand.equals("AUTHOK")) {
            String params;

            try {
                params = reader.readValue("AUTHOK");
            } catch (UnexpectedMessageException ex) {
                throw new CommunicationException(Messages.getString("zensusclient.er.genericprotocolerror", 37));
            }

            uid = Integer.parseInt(params);
        } else {
            // Any other reply line is skipped and then reported as a protocol error.
            logger.log(Level.SEVERE, "The Server sent an unexpected answer: " + lastMessage);
            acknowledge();
            throw new CommunicationException(Messages.getString("zensusclient.er.genericprotocolerror", 38));
        }

        return uid;
    }

    private void acknowledge() {
        reader.skipLine();
    }

    /**
     * A null line means the stream ended and becomes ConnectionLostException. The command is the
     * text before the first space: "AUTHOK 42" gives AUTHOK, and a line without a space is its own
     * command.
     */
    private void readResponse() throws ConnectionLostException {
        lastMessage = reader.peekLine();
        if (lastMessage == null) {
            logger.log(Level.INFO, "Server is dead. Exiting");
            throw new ConnectionLostException();
        }
        logger.log(Level.FINE, "Got message: " + lastMessage);

        lastCommand = lastMessage;
        if (lastMessage.indexOf(' ') >= 0) {
            lastCommand = lastMessage.substring(0, lastMessage.indexOf(' '));
        }
    }

    public DatabaseConfig getDatabaseInfo() throws CommunicationException, ConnectionLostException {
        send("TELLDB");

        readResponse();

        try {
            checkError();
        } catch (AuthenticationException ae) {
            logger.log(Level.SEVERE, "in handleError", ae);
            return null;
        }

        String[] result;
        // Any reply other than TELLINGDB gives null.
        if (lastCommand.equals("TELLINGDB")) {
            try {
                result = reader.readTokens("TELLINGDB");
            } catch (UnexpectedMessageException ue) {
                logger.log(Level.SEVERE, "", ue);
                return null;
            }
        } else {
            return null;
        }
        assert result != null;

        // The TELLINGDB tokens are positional. Token 0 is the database URL the dialect is derived
        // from, and a token 3 of "nossl" turns SSL off. Fewer than six tokens make the indexing
        // throw ArrayIndexOutOfBoundsException.
        boolean b_ssl = true;
        if ("nossl".equals(result[3])) {
            b_ssl = false;
        }
        SqlDialect dialect = SqlDialect.forUrl(result[0]);
        return new DatabaseConfig("default",
                result[5], result[1], result[2], result[0], dialect,
                b_ssl, result[4]);
    }

    /** Meldet diesen Client beim Server an.
     *  @return true, wenn der Server den Client akzeptiert hat.
     *  @throws UpdateAvailableException wenn der Server ein Update anbietet */
    public boolean registerClient() throws CommunicationException, SimpleException, UpdateAvailableException, ConnectionLostException {
        send("CLIENT " + ClientHandler.encodeSpaces(Initializer.getAppIdentifier()) + " " + clientType.getCode());

        readResponse();

        try {
            checkError();
        } catch (AuthenticationException ae) {
            logger.log(Level.SEVERE, "Warum auch immer: ", ae);
            return false;
        }

        // CLIENTOK accepts the client, UPDATEAVAILABLE makes this method throw instead of
        // returning, and any other reply is skipped and gives false.
        if (lastCommand.equals("CLIENTOK")) {
            acknowledge();
            return true;
        } else if (lastCommand.equals("UPDATEAVAILABLE")) {
            String[] values;

            try {
                values = reader.readTokens("UPDATEAVAILABLE");
            } catch (UnexpectedMessageException um) {
                logger.log(Level.SEVERE, "Should not happen: ", um);
                return false;
            }

            // The update offer needs exactly three tokens, in this order: size, download URL and
            // checksum. A non-numeric size throws NumberFormatException.
            if (values.length != 3) {
                throw new SimpleException(Messages.getString("zensusclient.er.serversentunexpectedmessage"));
            }
            int size = Integer.parseInt(values[0]);
            String url = values[1];
            String md5sum = values[2];

            // The changelog is fetched with a second request before throwing, so its framed reply
            // is fully read when the exception reaches the caller. For client type NONE,
            // getChangelog throws UnsupportedOperationException instead.
            String[] message = getChangelog();

            logger.log(Level.FINE, "Throwing UpdateAvailableException");
            throw new UpdateAvailableException(size, url, md5sum, message);
        } else {
            logger.log(Level.SEVERE, "The Server sent an unexpected answer: " + lastMessage);
            acknowledge();
            return false;
        }
    }

    private String[] getChangelog() throws CommunicationException, ConnectionLostException {
        if (this.clientType == UpdateType.NONE) {
            throw new UnsupportedOperationException("Diese Version kann nicht aktualisiert werden.");
        }
        send("CHANGELOG " + this.clientType.getCode());

        readResponse();

        try {
            checkError();
        } catch (AuthenticationException ae) {
            logger.log(Level.SEVERE, "Warum auch immer: ", ae);
            return null;
        }

        if (lastCommand.equals("CHANGELOGNOTAVAILABLE")) {
            acknowledge();
            return null;
        } else if (lastCommand.equals("BEGINCHANGELOG")) {
            acknowledge();

            // Collects every line between BEGINCHANGELOG and ENDCHANGELOG and consumes both
            // framing lines. An immediate END gives an empty array, and a stream that ends early
            // surfaces as ConnectionLostException.
            Vector vec = new Vector(30, 10);
            readResponse();
            while (!lastCommand.equals("ENDCHANGELOG")) {
                acknowledge();
                vec.add(lastMessage);
                readResponse();
            }
            acknowledge();

            String[] sa = new String[vec.size()];
            for (int i = 0; i < vec.size(); i++) {
                sa[i] = (String) vec.elementAt(i);
            }
            return sa;

        } else {
            logger.log(Level.SEVERE, "The Server sent an unexpected answer: " + lastMessage);
            acknowledge();
            return null;
        }
    }

    public String getMotd() throws CommunicationException, ConnectionLostException {
        send("MOTD");

        readResponse();

        try {
            checkError();
        } catch (AuthenticationException ae) {
            logger.log(Level.SEVERE, "Warum auch immer: ", ae);
            return null;
        }

        // Each MOTD line is appended with a newline, so lines "a" and "b" give "a\nb\n". An empty
        // block gives an empty string; only an error or an unexpected reply gives null.
        if (lastCommand.equals("BEGINMOTD")) {
            acknowledge();

            StringBuilder motd = new StringBuilder();
            readResponse();
            while (!lastCommand.equals("ENDMOTD")) {
                acknowledge();
                motd.append(lastMessage);
                motd.append("\n");
                readResponse();
            }
            acknowledge();

            return motd.toString();
        } else {
            logger.log(Level.SEVERE, "The Server sent an unexpected answer: " + lastMessage);
            acknowledge();
            return null;
        }
    }

    public String getUpdateChangelogHtml() throws CommunicationException, ConnectionLostException {
        send("CHECK_FOR_UPDATE");

        readResponse();

        try {
            checkError();
        } catch (AuthenticationException ae) {
            logger.log(Level.SEVERE, "Warum auch immer: ", ae);
            return null;
        }

        // NOTHING is acknowledged before returning.
        if (lastCommand.equals("NOTHING")) {
            acknowledge();
            return null;
        } else if (lastCommand.equals("BEGINCHANGELOG")) {
            acknowledge();

            StringBuilder changelog = new StringBuilder();
            readResponse();
            while (!lastCommand.equals("ENDCHANGELOG")) {
                acknowledge();
                changelog.append(lastMessage);
                // Each line is followed by an HTML line break and a newline, for display as HTML.
                changelog.append("<br>\n");
                readResponse();
            }
            acknowledge();

            return changelog.toString();
        } else {
            logger.log(Level.SEVERE, "The Server sent an unexpected answer: " + lastMessage);
            acknowledge();

            return null;
        }
    }

    public String getUpdatesStatus() throws CommunicationException, ConnectionLostException {
        send("UPDATES_STATUS");

        readResponse();

        try {
            checkError();
        } catch (AuthenticationException ae) {
            logger.log(Level.SEVERE, "Warum auch immer: ", ae);
            return null;
        }
        // The reply line is consumed before it is inspected, so every reply leaves the reader at
        // the next line. The returned status is the whole line, command word included.
        acknowledge();

        if (lastCommand.equals("NOTHING")) {
            return null;
        }

        return lastMessage;
    }

    public String getUpdateLogs() throws CommunicationException, ConnectionLostException {
        send("UPDATES_LOGS");

        readResponse();

        try {
            checkError();
        } catch (AuthenticationException ae) {
            logger.log(Level.SEVERE, "Warum auch immer: ", ae);
            return null;
        }
        // Works like getUpdatesStatus: the line is consumed first, NOTHING gives null, and any
        // other reply is returned whole.
        acknowledge();

        if (lastCommand.equals("NOTHING")) {
            return null;
        }

        return lastMessage;
    }

    public void reportUpdateSuccessful() throws CommunicationException, ConnectionLostException {
        send("UPDATE_SUCCESSFUL");

        readResponse();

        try {
            // acknowledge follows checkError inside the try, so it runs only for a non-error
            // reply; checkError has already consumed an ERROR line.
            checkError();
            acknowledge();
        } catch (AuthenticationException ae) {
            logger.log(Level.SEVERE, "Warum auch immer: ", ae);
        }
    }

    public ProtocolReader getReader() {
        return reader;
    }

    /**
     * Fordert ein Update vom Server an und lädt es herunter.
     *
     * @param size nur für progress-monitoring
     */
    public void startUpdate(int size, String md5sum) throws CommunicationException, ConnectionLostException {

        if (this.clientType == UpdateType.NONE) {
            throw new UnsupportedOperationException("Diese Version kann nicht aktualisiert werden.");
        }
        send("UPDATE " + this.clientType.getCode());

        readResponse();

        try {
            checkError();
        } catch (AuthenticationException ae) {
            logger.log(Level.SEVERE, "Warum auch immer: ", ae);
            return;
        }

        if (lastCommand.equals("BEGINUPDATE")) {
            acknowledge();

            // The reader timeout is raised to 10000 for the download, and the finished and error
            // listeners put it back through resetTimeout.
            reader.setTimeout(10000);
            try {
                @SuppressWarnings("resource")
                final BufferedDataReader bdr = new LicenseCheckedReader(getReader().getInputStream(), size);

                // verifyChecksum always throws. SimpleException means the checksum differed, and
                // the error dialog shows the cause's message when there is a cause.
                // CatalogException means the checksum matched, and only then is the download
                // completed.
                bdr.setFinishedListener(() -> {
                    reader.resetTimeout();
                    try {
                        verifyChecksum(bdr, md5sum);
                    } catch (SimpleException e) {
                        logger.log(Level.SEVERE, e.getMessage());
                        if (e.getCause() == null) {
                            SwingHelpers.showErrorDialog(Messages.getString("zensusclient.error"),
                                    Stuff.formatMessage(e.getMessage()));
                        } else {
                            SwingHelpers.showErrorDialog(Messages.getString("zensusclient.error"), e.getCause().getMessage());
                        }
                        Application.showMessage(1);
                    } catch (CatalogException e) {
                        bdr.complete();
                        Application.showMessage(99);
                    }
                });
                // A non-empty text from the reader is put above the generic download error
                // message.
                bdr.setErrorListener((a_s, a_ex) -> {
                    reader.resetTimeout();
                    StringBuilder sb = new StringBuilder();
                    if (a_s != null && a_s.length() > 0) {
                        sb.append(a_s);
                        sb.append('\n');
                    }
                    sb.append(Messages.getString("zensusclient.er.duringdownload"));

                    ComponentFactory.showErrorDialog(sb.toString());
                    Application.showMessage(1);
                });
                bdr.setCanceledListener((a_s) -> {
                    ComponentFactory.showErrorDialog(Messages.getString("zensusclient.er.downloadcanceled"));
                    Application.showMessage(1);
                });
                ActionRunner.run(bdr);
            } catch (IOException e) {
                // Failing to open the reader shows an update error dialog instead of throwing.
                SwingHelpers.showErrorDialog(Messages.getString("zensusclient.er.updatefailed.title"),
                        Messages.getString("zensusclient.er.updatefailed.message"));
                Application.showMessage(1);
            }
        } else {
            // Any reply other than BEGINUPDATE is logged and skipped, and no download starts.
            logger.log(Level.SEVERE, "The Server sent an unexpected answer: " + lastMessage);
            acknowledge();
        }
    }

    /** Prüft die Prüfsumme der heruntergeladenen Datei.
     * @throws SimpleException wenn die Prüfsummen nicht übereinstimmen
     * @throws CatalogException wenn die Prüfsummen übereinstimmen
     */
    private void verifyChecksum(BufferedDataReader a_bdr, String a_md5sum) throws SimpleException, CatalogException {
        // One protocol line after the downloaded data is consumed before the file is checked.
        reader.skipLine();

        String x = a_bdr.getFilePath();
        // The computed checksum must equal the server's string exactly, letter case included.
        if (!Stuff.computeChecksum(x).equals(a_md5sum)) {
            logger.log(Level.SEVERE, "Checksums do not match.");
            // On a mismatch, the stored update file entry is cleared; its key depends on test
            // mode.
            Config.put(UpdateFile.getUpdateFileKey(Initializer.isTestMode()), null);

            throw new SimpleException(Messages
                    .getString("zensusclient.er.checksumerror"));
        } else {
            throw new CatalogException();
        }
    }

}
