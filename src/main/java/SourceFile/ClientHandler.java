package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.time.DateUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ClientHandler implements Runnable {
    private static final Logger logger = Logger.getLogger(ClientHandler.class.getName());

    /**
     * Connected socket
     */
    private Socket socket;

    /**
     * Writer, is used by {@link ClientHandler#run()} method
     */
    private PrintWriter writer;

    /**
     * Thread whose name is used in log messages
     */
    private Thread thread;

    /**
     * {@code true} while the client loop should continue
     */
    private boolean running;

    /**
     * Helper class to read from the socket
     */
    private ProtocolReader protocol;

    /**
     * {@code true} if client authenticated
     */
    private boolean authenticated;

    /**
     * {@code true} once the client version has been accepted
     */
    private boolean negotiated;

    /**
     * {@code true} if update is available for client
     */
    private boolean updateAvailable;

    /**
     * Cache list for changelog file for multiple calls
     */
    private static Vector<String> changelogCache = new Vector<>();

    /**
     * Helper object to make calls the {@link #changelogCache} synchronized.
     */
    private static final Object changelogLock = new Object();

    /**
     * Language bundle for message translations in client's preferred language
     */
    private ResourceBundle bundle;

    /**
     * User id in case the client is authenticated.
     */
    private Integer userId;

    /**
     * Client id (transmitted with AUTH).
     */
    private Integer clientId;

    /**
     * Serves the given client socket on a thread of its own, which this starts.
     *
     * @param socket the accepted client socket
     */
    public ClientHandler(Socket socket) {
        this.socket = socket;
        this.running = true;
        this.thread = new Thread(this, "ClientHandler-" + socket.getRemoteSocketAddress());
        thread.start();
    }

    /**
     * Loop until the client disconnects or a severe error occurred.
     */
    @Override
    public void run() {
        protocol = new ProtocolReader(socket);

        try { // Create PrintWriter, throws IOException
            OutputStreamWriter ows = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            this.writer = new PrintWriter(ows, true);

        } catch (IOException ioe) {
            logger.log(Level.SEVERE, "Could not create PrintWriter. Exiting.");
            closeConnection();
            running = false;
        }

        while (socket.isConnected() && running) {

            try {
                String next = protocol.peekLine();

                if (next == null) { // client sent EOT or closed connection somehow
                    logger.log(Level.INFO, "Client is dead. Exiting");
                    running = false;
                    closeConnection();
                    continue;
                }

                logger.log(Level.INFO, "Client sent command " + maskSecrets(next));
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "Client sent command " + maskSecrets(next));

                String command = next;
                if (next.indexOf(' ') >= 0) {
                    command = next.substring(0, next.indexOf(' '));
                }

                // query and update commands are only executable if we have a database connection,
                // otherwise the server's client cannot work anyway
                if (Initializer.getInstance().isAvailable() == false) {
                    sendError("FOO", "Keine Verbindung zur Datenbank. Bitte versuchen Sie es sp\u00e4ter erneut.");
                    protocol.skipLine();
                    closeConnection();
                    return;
                }

                if (command.equals("LANGUAGE")) {
                    handleLanguage();
                } else if (command.equals("MOTD")) {
                    handleMotd();
                } else if (command.equals("AUTH")) {
                    handleAuth();
                } else if (command.equals("ERROR")) {
                    handleErrorReport();
                } else if (command.equals("CHANGELOG")) {
                    handleChangelog();
                } else if (command.equals("CLIENT")) {
                    handleClientVersion();
                } else if (command.equals("QUIT")) {
                    handleQuit();
                } else if (command.equals("UPDATE")) {
                    handleUpdate();
                } else if (command.equals("CHECK_FOR_UPDATE")) {
                    handleCheckForUpdate();
                } else if (command.equals("UPDATES_STATUS")) {
                    handleUpdatesStatus();
                } else if (command.equals("UPDATES_LOGS")) {
                    handleUpdatesLogs();
                } else if (command.equals("UPDATE_SUCCESSFUL")) {
                    handleUpdateSuccessful();
                } else if (command.equals("TELLDB")) {
                    handleTellDb();
                } else {
                    sendError(command, localize("servermessageparser.er.unknowncommand", command));
                    protocol.skipLine();
                }

            } catch (Throwable e) {
                logger.log(Level.SEVERE, "", e);
                sendError("FOO", "Unbekannter Fehler. Bitte versuchen Sie es sp\u00e4ter erneut.");
                protocol.skipLine();
                closeConnection();
                return;
            }
        }

        logger.log(Level.FINE, "Exiting.");
    }

    private void handleCheckForUpdate() {
        protocol.skipLine();
        try {
            String currentStatus = UpdateStatus.getUpdateAvailable();

            if (currentStatus == null) {
                send("NOTHING");
                return;
            } else {
                File f = new File(new File("updates"), "changelog-" + currentStatus + ".txt");
                List<String> changelog = Files.readAllLines(f.toPath());

                send("BEGINCHANGELOG");

                for (String changeLine : changelog) {
                    send(changeLine);
                }
                send("ENDCHANGELOG");
            }

        } catch (IOException e) {
            sendError("FOO", "Kann nicht auf Updates pr\u00fcfen, Grund: " + e.getMessage());
            return;
        }

        send("NOTHING");
    }

    private void handleUpdatesStatus() {
        protocol.skipLine();
        try {
            String currentStatus = UpdateStatus.currentStatus();

            if (currentStatus == null)
                send("NOTHING");
            else
                send(currentStatus);

        } catch (IOException e) {
            sendError("FOO", "Kann nicht auf Updatestatus pr\u00fcfen, Grund: " + e.getMessage());
        }
    }

    private void handleUpdatesLogs() {
        protocol.skipLine();
        try {
            String recentLogs = UpdateStatus.readRecentLogs(10);

            if (recentLogs == null)
                send("NOTHING");
            else
                send(recentLogs);

        } catch (IOException e) {
            sendError("FOO", "Kann nicht auf Updatestatus pr\u00fcfen, Grund: " + e.getMessage());
        }
    }

    private void handleUpdateSuccessful() {
        protocol.skipLine();
        try {
            UpdateStatus.setNormal();
            send("NOTHING");
        } catch (IOException e) {
            sendError("FOO", "Konnte UpdateStatus nicht auf NORMAL setzen, Grund: " + e.getMessage());
        }
    }

    private void handleQuit() {
        if (userId != null && clientId != null) {
            // release the non permanent areas locked by this user and client
            int count = LockDao.deleteNonPermanentLocks(userId, clientId);
            if (count > 0) {
                logger.log(Level.INFO, "Unlocked " + count + " non permanent areas for user id " + userId
                        + ", client id " + clientId);
            }
        }

        protocol.skipLine();
        running = false;
        send("GOODBYE");
        closeConnection();
    }

    /*
        Following line:

        CLIENT example-system-3.7 1

        is split into two words:

        example-system-3.7
        1

        The first one is the customer system followed by the client version,
        the last one is the application type code.
    */
    private void handleClientVersion() {
        String[] line;
        try {
            line = protocol.readTokens("CLIENT");
        } catch (UnexpectedMessageException ex) {
            logger.log(Level.SEVERE, "This should not happen");
            return;
        }
        if (line.length != 2) {
            sendError("CLIENT", localize("servermessageparser.er.invalidclientversion"));
            closeConnection();
            return;
        }
        String customer = line[0];

        UpdateType applicationType = null;
        try {
            applicationType = UpdateType.fromCode(Integer.parseInt(line[1]));
        } catch (NumberFormatException e) {
            sendError("CLIENT", localize("servermessageparser.er.invalidapplicationtype"));
            closeConnection();
            return;
        }

        if (applicationType == null) {
            sendError("CLIENT", localize("servermessageparser.er.invalidapplicationtype"));
            closeConnection();
            return;
        }

        if (Initializer.getDistributionType() != applicationType.getDistributionType()) {
            sendError("CLIENT", localize("servermessageparser.er.invaliddistributiontype"));
            closeConnection();
            return;
        }

        // there must be one dash
        if (customer.indexOf('-') < 0) {
            sendError("CLIENT", localize("servermessageparser.er.invalidclientversion"));
            closeConnection();
            return;
        }

        String customerName = customer.substring(0, customer.lastIndexOf('-'));
        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "Customer: " + customerName);

        String clientVersion = customer.substring(customer.lastIndexOf('-') + 1);
        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "Client version: " + clientVersion);

        if (!customerName.equals(Initializer.getCustomerName())) {
            sendError("CLIENT", localize("servermessageparser.er.unmatchingsystems", Initializer.getCustomerName(), customerName));
            closeConnection();
            return;
        }

        String serverVersion = ProductInfo.getVersion();
        if (serverVersion == null) {
            logger.log(Level.SEVERE, "retoo.version not set in preferences");
            sendError("CLIENT", localize("servermessageparser.er.clientnewerthanserver", clientVersion, "unknown"));
            closeConnection();
            return;
        }

        if (ProductInfo.isNightly() && clientVersion.equals(serverVersion)) {
            // nightly build with identical version
            send("CLIENTOK");
            negotiated = true;
            return;
        }

        int ind = clientVersion.indexOf(".");
        if (ind == -1) {
            if (applicationType != UpdateType.NONE) {
                offerUpdate(applicationType, serverVersion);
            } else {
                sendError("CLIENT", localize("servermessageparser.er.clientnotupdateable"));
                closeConnection();
            }
            return;
        }

        int server = Stuff.parseVersion(serverVersion);
        int client = Stuff.parseVersion(clientVersion);
        if (server == client) {
            send("CLIENTOK");
            negotiated = true;
            return;
        } else if (client < server) {
            if (applicationType != UpdateType.NONE) {
                offerUpdate(applicationType, serverVersion);
            } else {
                sendError("CLIENT", localize("servermessageparser.er.clientnotupdateable"));
                closeConnection();
            }
            return;
        } else {
            sendError("CLIENT", localize("servermessageparser.er.clientnewerthanserver", clientVersion, serverVersion));
            closeConnection();
            return;
        }
    }

    private void offerUpdate(UpdateType applicationType, String serverVersion) {
        if (applicationType.getUnavailableMessage() != null) {
            sendError("CLIENT", applicationType.getUnavailableMessage());
            closeConnection();
            return;
        }
        String updateFilePath = applicationType.getUpdateFilePath();
        if (updateFilePath == null) {
            sendError("CLIENT", localize("servermessageparser.er.invalidapplicationtype"));
            closeConnection();
            return;
        }

        File updateFile = new File(updateFilePath);
        if (!updateFile.canRead()) {
            sendError("CLIENT", localize("servermessageparser.er.newversionnoupdatefile", serverVersion));
            logger.log(Level.SEVERE, "Update " + updateFile + " does not exist or is not readable. Disconnecting.");
            closeConnection();
            return;
        }

        int updateFileSize = (int) updateFile.length();
        String updateFileChecksum = Stuff.checksum(updateFile);
        if (updateFileChecksum == null) {
            sendError("CLIENT", localize("servermessageparser.er.newversionnoupdatefile", serverVersion));
            logger.log(Level.SEVERE, "Checksum for " + updateFile + " could not be calculates. Disconnecting.");
            closeConnection();
            return;
        }

        send("UPDATEAVAILABLE " + updateFileSize + " " + encodeSpaces(Initializer.getProductName()) + " " + updateFileChecksum);

        updateAvailable = true;
    }

    /*

CHANGELOG 1

command

    BEGINCHANGELOG
    <lines of changelog>
    ENDCHANGELOG

 or


CHANGELOGNOTAVAILABLE

*/
    private void handleChangelog() {

        int applicationType;
        try {
            applicationType = protocol.readInt("CHANGELOG");
        } catch (UnexpectedMessageException ex) {
            sendError("CHANGELOG", localize("servermessageparser.er.invalidapplicationtype"));
            closeConnection();
            return;
        }
        UpdateType updateType = UpdateType.fromCode(applicationType);
        if (updateType == null || updateType.getUpdateFilePath() == null) {
            sendError("CHANGELOG", localize("servermessageparser.er.invalidapplicationtype"));
            closeConnection();
            return;
        }

        synchronized (changelogLock) {

            if (changelogCache.isEmpty()) {
                changelogCache = new Vector<>();
                String updateFilePath = updateType.getUpdateFilePath();
                try (ZipFile f = new ZipFile(updateFilePath)) {
                    ZipEntry changelog = f.getEntry("changelog.html");
                    if (changelog == null) {
                        send("CHANGELOGNOTAVAILABLE");
                        return;
                    }

                    try (BufferedReader r = new BufferedReader(
                            new InputStreamReader(f.getInputStream(changelog), StandardCharsets.UTF_8))) {
                        String line = r.readLine();
                        while (line != null) {
                            changelogCache.add(line);
                            line = r.readLine();
                        }
                    }


                } catch (Throwable e) {

                    send("CHANGELOGNOTAVAILABLE");
                    return;
                }

                if (changelogCache.isEmpty()) {
                    changelogCache.add(localize("servermessageparser.in.nochanges"));
                }
            }

        }

        send("BEGINCHANGELOG");
        for (String line : changelogCache) {
            send(line);
        }

        send("ENDCHANGELOG");
    }

    private void handleUpdate() {

        int applicationType;
        try {
            applicationType = protocol.readInt("UPDATE");
        } catch (UnexpectedMessageException ex) {
            sendError("UPDATE", localize("servermessageparser.er.invalidapplicationtype"));
            closeConnection();
            return;
        }
        UpdateType updateType = UpdateType.fromCode(applicationType);
        if (updateType == null || updateType.getUpdateFilePath() == null) {
            sendError("UPDATE", localize("servermessageparser.er.invalidapplicationtype"));
            closeConnection();
            return;
        }

        if (!updateAvailable) {
            sendError("UPDATE", localize("servermessageparser.er.noupdateavailable"));
            closeConnection();
            return;
        }

        String updateFilePath = updateType.getUpdateFilePath();
        byte[] updateData = readFileBytes(new File(updateFilePath));
        try {
            logger.log(Level.FINE, "Sending update ...");
            send("BEGINUPDATE");

            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());

            dos.flush();
            dos.write(updateData);
            dos.flush();
            logger.log(Level.FINE, "done");

            send("ENDUPDATE");
        } catch (IOException e) {

            logger.log(Level.SEVERE, "Exception: ", e);
        }
    }

    /*

    TELLDB

    * Response in case of success (one line):
    * TELLINGDB <dburl> <dbuser> <dbpassword> <ssl|nossl> <role> <database name>
    *
    * (dbuser can be empty, also have to encode spaces so client can parse)
    *
    * Response in case of failure (one line):
    *
    * ERROR TELLDB <message>

    */
    private void handleTellDb() {

        protocol.skipLine();

        if (!authenticated) {
            sendError("TELLDB", localize("servermessageparser.er.notauthenticatedyet"));
            return;
        }

        DatabaseConfig cfg = DatabaseFactory.getConfig();
        String dbUrl = cfg.getUrl();
        if (dbUrl == null || dbUrl.length() == 0) {
            sendError("TELLDB", localize("servermessageparser.er.internal.nodburl"));
            return;
        }
        String dbUser = cfg.getUser();
        if (Stuff.isBlank(dbUser)) {
            sendError("TELLDB", localize("servermessageparser.er.internal.nodbuser"));
            return;
        }
        String dbPassword = cfg.getPassword();
        if (dbPassword == null) dbPassword = "";

        String encryption = cfg.isSsl() ? "ssl" : "nossl";
        // The client reads this token back as the connect options of its DatabaseConfig.
        String role = cfg.getOptions();

        send("TELLINGDB "
                + encodeSpaces(dbUrl) + " "
                + encodeSpaces(dbUser) + " "
                + encodeSpaces(dbPassword) + " "
                + encodeSpaces(encryption) + " "
                + role + " "
                + encodeSpaces(cfg.getDatabaseName()));
    }

    /**
     * Logs an error message reported by the client.
     */
    private void handleErrorReport() {
        try {
            String error = protocol.readValue("ERROR");

            String errornumber = error;
            String errormessage = "";
            if (error.indexOf(' ') > 0) {
                errornumber = error.substring(0, error.indexOf(' '));
                errormessage = error.substring(error.indexOf(' ') + 1);
            }

            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "Client sent error message: "
                        + "Origin: " + errornumber + ", reason: \"" + errormessage + "\"");
            }

        } catch (UnexpectedMessageException ex) {
            logger.log(Level.SEVERE, "This should not happen");
        }
    }

    /**
     * Writes session message of the day to the connected socket.
     */
    private void handleMotd() {
        protocol.skipLine();

        if (!checkNegotiated("MOTD")) return;

        if (authenticated) {
            sendError("MOTD", localize("servermessageparser.er.alreadyauthenticated"));
            return;
        }

        send("BEGINMOTD");

        Evaluation evaluation = Evaluation.getCurrent();

        String accountLabel = ServerSettings.loginAccountLabel.get(evaluation);
        if (accountLabel.trim().isEmpty()) {
            accountLabel = ServerSettings.loginAccountLabel.getDefault(evaluation, false);
        }
        send(accountLabel);

        String passwordLabel = ServerSettings.loginPasswordLabel.get(evaluation);
        if (passwordLabel.trim().isEmpty()) {
            passwordLabel = ServerSettings.loginPasswordLabel.getDefault(evaluation, false);
        }
        send(passwordLabel);

        String loginHeading = ServerSettings.loginHeading.get(evaluation);
        if (loginHeading.trim().isEmpty()) {
            loginHeading = ServerSettings.loginHeading.getDefault(evaluation, false);
        }
        send(loginHeading);

        String loginNote = ServerSettings.loginNote.get(evaluation);
        send(loginNote);

        send("ENDMOTD");
    }

    /**
     * May be:
     * <p>
     * AUTH <client id> <user name>
     * AUTH <client id> <user name> <passphrase>
     * <p>
     * If parameter incomplete:
     * Protocol error
     */
    private void handleAuth() {
        String[] line;
        try {
            line = protocol.readTokens("AUTH");
        } catch (UnexpectedMessageException ex) {
            logger.log(Level.SEVERE, "This should not happen.");
            return;
        }


        if (!checkNegotiated("AUTH")) return;

        if (authenticated) {
            sendError("AUTH", localize("servermessageparser.er.alreadyauthenticated"));
            return;
        }
        if (line.length < 2) {
            sendError("AUTH", localize("servermessageparser.er.authenticationincomplete"));
            return;
        }

        try {
            clientId = Integer.parseInt(line[0]);

        } catch (NumberFormatException nfe) {
            sendError("AUTH", localize("servermessageparser.er.authenticationinvalid"));
            return;
        }

        final String name = line[1].toLowerCase();
        String password = "";
        if (line.length > 2) password = line[2];

        User user = User.findByName(name);
        boolean userInDbAlready = user != null;
        if (user == null) {
            user = LdapService.createUserFromLdap(name, password);
            if (user == null) {
                // userInDbAlready stays false
                sendError("AUTH", localize("servermessageparser.er.authenticationerror"));
                return;
            }
        }
        user.reload();

        String lockoutReason = checkLockout(user);
        if (lockoutReason != null) {
            sendError("AUTH", "XXX" + lockoutReason);
            return;
        } else if(user.isLdapUser()) {
            if (!userInDbAlready) {
                // user was in ldap, password was OK, everything OK
            } else {
                // user password in ldap and password validate sucesfully
                if (LdapService.checkLogin(name, password)) {
                    // account in ldap and in database with correct password

                    // lets do some synchronization of the user data (name, email, groups)
                    LdapService.syncUser(user);
                } else {
                    // account in ldap but password is wrong, local account exists

                    user.recordFailedLogin();
                    sendError("AUTH", localize("servermessageparser.er.authenticationerror"));
                    return;
                }
            }
            // lets do some synchronization of the user group assignment
            LdapService.syncUserGroups(user);
        } else {
            // user password in database; the client sends it encrypted with the shared cipher

            if (!user.checkPassword(Stuff.getCipher().decrypt(password))) {
                // wrong password, fail auth
                user.recordFailedLogin();
                sendError("AUTH", localize("servermessageparser.er.authenticationerror"));
                return;
            }
        }

        // now go and lock that area: the user's areas, and the root area for a manager
        LockDao.releaseAreaLocksOfUser(user, clientId, true);

        userId = user.getId();

        // success
        send("AUTHOK " + userId);
        authenticated = true;

        // log that user login to audit log
        AuditLog.logEventWithContext(AuditEventType.LOGIN, user, null, null, "");
    }

    /**
     * Check if a user has been locked out of the account because of failed logins or inactivity
     *
     * @param user which user to check
     * @return {@code null} if not locked out, locked out reason otherwise
     */
    private @Nullable String checkLockout(User user) {
        int maxFailedLogins = SystemSettings.MAX_FAILED_LOGINS.getIntValue((TextStore) Evaluation.getCurrent());
        if (maxFailedLogins != 0 && user.getFailedLoginCount() >= maxFailedLogins) {
            return localize("servermessageparser.er.lockedout.failed");
        }

        if (!user.isPrivileged()) { // admins and co never get locked out
            int maxInactiveMonths = SystemSettings.MAX_INACTIVE_MONTHS.getIntValue((TextStore) Evaluation.getCurrent());

            Long lastLogin = user.getLastLogin();
            if (maxInactiveMonths != 0 && lastLogin != null) {
                Date lastLoginDate = new Date(lastLogin);
                Date loginExpires = DateUtils.addMonths(lastLoginDate, maxInactiveMonths);

                if (Instant.now().isAfter(loginExpires.toInstant())) {
                    return localize("servermessageparser.er.lockedout.inactive");
                }
            }
        }

        return null;
    }

    private String localize(@NonNls String key, Object... objects) {
        if (bundle == null) {
            bundle = Messages.getBundle("en", "us", "");
        }
        return Messages.formatFromBundle(bundle, key, objects);
    }

    private void handleLanguage() {
        String language;
        String locale;
        String variant;

        String[] line;
        try {
            line = protocol.readTokens("LANGUAGE");
        } catch (UnexpectedMessageException ex) {
            logger.log(Level.SEVERE, "This should not happen.");
            return;
        }

        if (line.length < 1) language = "en";
        else language = line[0].toLowerCase();

        if (line.length < 2) locale = "us";
        else locale = line[1].toLowerCase();

        if (line.length < 3) variant = "";
        else variant = line[2].toLowerCase();

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Client language data set to: lang: \"" + language + "\", country: \"" + locale
                    + "\", variant: \"" + variant + "\"");
        }

        bundle = Messages.getBundle(language, locale, variant);
        send("LANGUAGEOK " + bundle.getLocale().getLanguage()
                + " " + bundle.getLocale().getCountry()
                + " " + bundle.getLocale().getVariant());
    }

    /**
     * Checks if the client is allowed to send this request. If the client has
     * not negotiated its protocol version yet, an error message is sent.
     *
     * @param messageType Message tag for error messages.
     * @return {@literal true} if the client has an established
     * protocol version.
     */
    private boolean checkNegotiated(final String messageType) {
        if (!negotiated) {
            sendError(messageType, localize("servermessageparser.er.clientnotyetnegotiated"));
            return false;
        }

        return true;
    }

    private void closeConnection() {
        try {
            SocketPool.unregisterSocket(socket);
            socket.close();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not close socket for client " + thread.getName() + ".");
        }
    }

    /**
     * @param message line sent to the client
     */
    private void send(String message) {
        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, "Sending: " + maskSecrets(message));

        writer.println(message);
        writer.flush();
    }

    /**
     * Hides passwords and credentials of protocol lines before they are logged.
     */
    private static String maskSecrets(String line) {
        if (line == null) {
            return null;
        }
        if (line.startsWith("AUTH ")) {
            return "AUTH ***";
        }
        if (line.startsWith("TELLINGDB ")) {
            return "TELLINGDB ***";
        }
        return line;
    }

    /**
     * @param origin command the error refers to
     * @param errorMessage error text
     */
    private void sendError(String origin, String errorMessage) {
        send("ERROR " + origin + " " + errorMessage);
    }

    /**
     * @param file file to read
     * @return file content, {@code null} if it could not be read
     */
    private byte[] readFileBytes(File file) {
        try {
            return Stuff.readBytes(file);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Exception: ", ex);
        }
        return null;
    }

    /**
     * Replaces all whitespace in a string with some weird string to
     * tolerate the parser and transmit messages with whitespace in them.
     *
     * To revert the process, use {@link #decodeSpaces(String)}.
     *
     * @param input Transmitted string.
     * @return Encoded string.
     */

    public static String encodeSpaces(String input) {
        return input.replaceAll("\\s", "\\$\\$_\\$\\$");
    }

    /**
     * Replaces all weird strings as produced by {@link #encodeSpaces(String)}
     * with blanks.
     *
     * @param encoded Transmitted string.
     * @return Decoded string.
     */

    public static String decodeSpaces(String encoded) {
        return encoded.replaceAll(Stuff.SPACE_MARKER + "_" + Stuff.SPACE_MARKER, " ");
    }


}
