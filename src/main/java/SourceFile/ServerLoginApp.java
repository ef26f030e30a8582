/*
 * Adds a server login stage to the startup of Main. Command-line options can supply an account and
 * a password file. runStartup then connects to the application server, checks the client version,
 * logs in and opens the database. connect configures the connection, sets the language and
 * registers the client, and it hands on to login only when all of these succeed. login either
 * authenticates directly with the command-line credentials or shows a LoginDialog whose listeners
 * continue the flow. openDatabase fetches the database settings, connects and passes the loaded
 * user to handleLogin.
 */
package SourceFile;

import com.sanityinc.jargs.CmdLineParser.Option;

import de.talvano.common.CommandLine;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public abstract class ServerLoginApp extends Main
 {
    private static final Logger LOG = Logger.getLogger(ServerLoginApp.class.getName());

    /**
     * The option objects are registered in registerOptions and read back in onCommandLine, so both
     * methods must use these same instances.
     */
    private final Option.StringOption userOption = new Option.StringOption("user");
    private final Option.StringOption pwfileOption = new Option.StringOption("pwfile");

    /**
     * Set from the command line and reset to null after a failed interactive login, so the dialog
     * is shown instead of retrying the same credentials.
     */
    private String account;
    private String password;

    @Override
    public void registerOptions(LinkedHashMap<Option<?>, String> options) {
        super.registerOptions(options);
        options.put(userOption, "Konto, das angemeldet werden soll");
        options.put(pwfileOption, "Datei, in der das Passwort des Kontos steht");
    }

    @Override
    public void onCommandLine(CommandLine commandLine) {
        super.onCommandLine(commandLine);

        String value = commandLine.getValue(userOption);
        if(value != null) {
            account = Stuff.normalizeText(value, true);
        }
        // Without this option the password stays null, and a non-interactive login then stops with
        // an error.
        value = commandLine.getValue(pwfileOption);
        if(value != null) {
            File pwfile = new File(value);
            try {
                // The file holds the password encoded, as the login dialog sends it; openDatabase
                // decodes it.
                password = Stuff.readFile(pwfile, true);
            }
            catch(IOException ex) {
                // A read failure is reported and showMessage(1) is called, leaving the password
                // null unless it was set earlier.
                showError(isInteractive(), "Kann Passwortdatei nicht lesen. Grund: "+ex.getMessage());
                Application.showMessage(1);
            }
        }
    }

    @Override
    public void runStartup() {
        super.runStartup();
        try {
            // connect shows its own error before throwing, so this handler only calls
            // showMessage(1).
            this.connect(this.isInteractive());
        }
        catch(DatabaseException ex) {
            Application.showMessage(1);
        }
    }

    @Override
    public void openEvaluationWindow(User aUser, final AreaRole role, Evaluation eval,
        Application app) {
        Initializer.releaseConfiguration();
        super.openEvaluationWindow(aUser, role, eval, app);
    }

    @Override
    public void onDatabaseConnected() {
    }

    private void connect(final boolean interactive) throws DatabaseException {
        // Progress values rise through the flow: 5 here, 10 in login and 15 in openDatabase.
        showProgress(ProgressMessage.of(5, Messages.getString("main.pr.zensusserver.connect", new Object[0])));
        try {
            // On each failure path the code hides the progress, logs, shows the error and throws a
            // DatabaseException. runStartup turns that exception into showMessage(1).
            Initializer.loadConfiguration(createDataModel());
        }
        catch(SslSetupException ex) {
            hideProgress();
            LOG.log(Level.SEVERE, "Konnte SSL-Zertifikate nicht finden.", ex);
            showError(interactive, "Konnte SSL-Zertifikate nicht finden.");
            throw new DatabaseException("SSL certificates not found", ex);
        }
        catch(IOException ex) {
            hideProgress();
            // Host and port are read only to name the target in the log and the error message.
            String host = Config.getProperty("zensusserver.host");
            String port = Config.getProperty("zensusserver.port");
            LOG.log(Level.SEVERE, "Konnte keine Verbindung zum Application-Server aufbauen. (" + host + ":"
                + port + ")", ex);
            showError(interactive, Messages.getString("main.er.could.not.connect.zensusserver",
                new Object[] {host, port}));
            throw new DatabaseException("Hostname not found", ex);
        }

        ServerConnection conf = Initializer.getConfiguration();

        // An AuthenticationException from setLanguage is ignored and the flow goes on to
        // registration. Communication and connection failures abort.
        try {
            conf.setLanguage(Messages.getLocale2());
        }
        catch(ConnectionLostException ex) {
            this.hideProgress();
            LOG.log(Level.SEVERE, "Application server dead", ex);
            showError(interactive, Stuff.formatMessage(ex.getMessage()));
            throw new DatabaseException("Application server dead");
        }
        catch(CommunicationException ex) {
            this.hideProgress();
            LOG.log(Level.SEVERE, "Communication error", ex);
            showError(interactive, Stuff.formatMessage(ex.getMessage()));
            throw new DatabaseException("Communication error");
        }
        catch(AuthenticationException ex) {
            // ignored
        }

        boolean clientCompatible = false;
        try {
            // registerClient returning false means the client version is not accepted, which leads
            // to the version error below.
            clientCompatible = conf.registerClient();
        }
        catch(CommunicationException ex) {
            hideProgress();
            LOG.log(Level.SEVERE, "Communication error", ex);
            showError(interactive, Stuff.formatMessage(ex.getMessage()));
            throw new DatabaseException("Communication error");
        }
        catch(ConnectionLostException ex) {
            hideProgress();
            LOG.log(Level.SEVERE, "Application server dead", ex);
            showError(interactive, Stuff.formatMessage(ex.getMessage()));
            throw new DatabaseException("Application server dead");
        }
        catch(SimpleException ex) {
            hideProgress();
            LOG.log(Level.SEVERE, "Error during update", ex);
            if(ex.getCause() == null) {
                showError(interactive, Stuff.formatMessage(ex.getMessage()));
            }
            else {
                showError(interactive, ex.getCause().getMessage());
            }
            throw new DatabaseException("Initialization failed");
        }
        catch(UpdateAvailableException exception) {
            if(interactive) {
                handleUpdateAvailable(exception, conf);
            }
            else {
                showError(false, "Update verfügbar, beende Programm.");
            }
            return;
        }

        if(!clientCompatible) {
            hideProgress();
            LOG.log(Level.SEVERE, "Versionsfehler");
            showError(interactive, Messages.getString("main.er.version.error", new Object[0]));
            throw new DatabaseException("Version error");
        }

        login(interactive);
    }

    private void login(final boolean interactive) throws DatabaseException {
        // Without a UI, both credentials must be present. If either is missing, an error is shown,
        // showMessage(1) is called and the method returns before any dialog.
        if(!interactive) {
            if(this.account == null) {
                showError(false, "Kein Konto angegeben");
                Application.showMessage(1);
                return;
            }

            if(this.password == null) {
                showError(false, "Keine Passwortdatei angegeben");
                Application.showMessage(1);
                return;
            }
        }

        // With both values given, authentication is tried directly; on success the database opens
        // and the method returns, skipping the dialog.
        if(this.account != null && this.password != null) {
            try {
                int sessionId = Initializer.getConfiguration().authenticate(this.account, this.password);
                // The session id from authenticate is passed on together with the password after
                // derivePassword, converted to a char array.
                openDatabase(Integer.valueOf(sessionId), Stuff.getPasswordCodec().derivePassword(this.password).toCharArray());
                return;
            }
            catch(CommunicationException ex) {
                showError(interactive, Stuff.formatMessage(ex.getMessage()));
            }
            catch(ConnectionLostException ex) {
                showError(interactive, Stuff.formatMessage(ex.getMessage()));
            }
            catch(AuthenticationException ex) {
                String msg = ex.getMessage();
                String s;
                // A message starting with XXX is shown without that prefix, so "XXXAccount locked"
                // displays "Account locked". Any other message is replaced by a generic
                // wrong-credentials text.
                if(msg.matches("^XXX.*")) {
                    s = msg.replaceFirst("^XXX", "");
                }
                else {
                    s = "Kennung und/oder Passwort falsch.";
                }
                showError(interactive, Stuff.formatMessage(s));
            }
            // A failed direct login ends non-interactive runs. Interactively the stored
            // credentials are cleared and the dialog follows.
            if(!interactive) {
                Application.showMessage(1);
                return;
            }
            this.account = null;
            this.password = null;
        }
        showProgress(ProgressMessage.of(10, Messages.getString("main.pr.login", new Object[0])));

        String motd;

        try {
            // The message of the day is loaded before the dialog is built, since the dialog
            // displays it. Failures here abort the same way as those in connect.
            motd = Initializer.getConfiguration().getMotd();
        }
        catch(CommunicationException ex) {
            this.hideProgress();
            LOG.log(Level.SEVERE, "Communication error", ex);
            showError(interactive, Stuff.formatMessage(ex.getMessage()));
            throw new DatabaseException("Communication error");
        }
        catch(ConnectionLostException ex) {
            this.hideProgress();
            LOG.log(Level.SEVERE, "Application server dead", ex);
            showError(interactive, Stuff.formatMessage(ex.getMessage()));
            throw new DatabaseException("Application server dead");
        }

        // If only the account was given, without a password file, it is still set here and is
        // passed to the dialog.
        LoginDialog loginDialog = new LoginDialog(account, motd, applyUiDefaults());

        loginDialog.setCancelListener(new CancelListener2() {
            @Override
			public void canceled() {
                hideProgress();
                Application.showMessage(0);
            }
        });

        loginDialog.setSubmitListener(new SubmitListener3() {
            @Override
			public void submitted() {
                // The previous suppress-dialogs flag is read before the dialog's expert-mode
                // choice overwrites it. ExpertModeHandler.reset runs only when the flag switches
                // from on to off.
                boolean expertMode = SwingHelpers.getSuppressDialogs();
                boolean tmpExpertMode = loginDialog.isExpertMode();
                SwingHelpers.setSuppressDialogs(tmpExpertMode);

                if (!tmpExpertMode && expertMode) {
                    // de-activating expert mode
                    ExpertModeHandler.reset();
                }
                // The dialog supplies the session id and saved password, and the flow continues as
                // after a direct login.
                openDatabase(loginDialog.getSessionId(), loginDialog.getSavedPassword());
            }
        });

        showDialog(loginDialog);
    }

    /**
     * Subclasses supply the string passed as the third argument to LoginDialog.
     */
    protected abstract String applyUiDefaults();

    /**
     * Failures to get the database info show an error dialog directly through SwingHelpers rather
     * than showError, then call showMessage(1).
     */
    private void openDatabase(final Integer sessionId, final char[] pwd) {
        showProgress(ProgressMessage.of(15, Messages.getString("main.pr.connecting.db", new Object[0])));

        ServerConnection conf = Initializer.getConfiguration();

        DatabaseConfig dbConf;

        try {
            dbConf = conf.getDatabaseInfo();
        }
         catch(CommunicationException ex) {
            LOG.log(Level.SEVERE, "getdbdata", ex);
            SwingHelpers.showErrorDialog(Messages.getString("generic.er.title", new Object[0]), Messages
                .getString("main.er.db.con.failed", new Object[] {ex.getLocalizedMessage()}));
            Application.showMessage(1);
            return;
        }
        catch(ConnectionLostException ex) {
            LOG.log(Level.SEVERE, "getdbdata", ex);
            SwingHelpers.showErrorDialog(Messages.getString("generic.er.title", new Object[0]), Messages
                .getString("main.er.db.con.failed", new Object[] {ex.getMessage()}));
            Application.showMessage(1);
            return;
        }

        connectDatabase(dbConf);

        // User.loadFromDB2 loads the user for the session id, and handleLogin receives that user
        // together with the password.
        handleLogin(User.loadFromDB2(sessionId), pwd);
    }

    private static void handleUpdateAvailable(UpdateAvailableException e, final ServerConnection connection) {
        final String version = e.getVersion();

        // On Mac no automatic update is offered: the user is informed and showMessage(0) is
        // called.
        if(DesktopIntegration.isMac()) {
            JOptionPane.showMessageDialog(null, Messages.getString("main.er.mac.autoupdate",
                new Object[] {version}), Messages.getString("main.ti.error.mac.update",
                new Object[0]), JOptionPane.INFORMATION_MESSAGE);
            Application.showMessage(0);
            return;
        }

        // When hashString reports true for the offered version, the update is refused the same way
        // with a different message.
        if(hashString(version)) {
            JOptionPane.showMessageDialog(null, Messages.getString("main.er.impossible.autoupdate",
                new Object[] {version}), Messages.getString("main.ti.error.mac.update",
                new Object[0]), JOptionPane.INFORMATION_MESSAGE);
            Application.showMessage(0);
            return;
        }

        LOG.log(Level.FINE, "Received UpdateAvailableException");

        final int requiredBuildNumber = e.getRequiredBuildNumber();
        final String downloadUrl = e.getDownloadUrl();
        final String[] changelog = e.getChangelog();

        UpdateAvailableDialog dlg = new UpdateAvailableDialog(null, version, requiredBuildNumber,
            changelog);

        dlg.setCancelListener(new CancelListener2() {
            @Override
			public void canceled() {
                JOptionPane.showMessageDialog(null, Messages
                    .getString("main.in.no.download", new Object[0]), Messages
                    .getString("main.ti.no.download", new Object[0]), JOptionPane.INFORMATION_MESSAGE);
                Application.showMessage(0);
            }
        });

        dlg.setSubmitListener(new SubmitListener3() {
            @Override
			public void submitted() {
                // Confirming the dialog passes the connection, required build number and download
                // URL to ServerCallHandler.callOrExit.
                ServerCallHandler.callOrExit(connection, requiredBuildNumber, downloadUrl);
            }
        });

        ActionRunner.execute(dlg);
    }

    private static boolean hashString(String hash) {
        // The running version is the part of the app identifier after its last '-'. With no '-',
        // lastIndexOf gives -1 and the whole identifier is used. For example, an identifier ending
        // in "-2.4.1" yields "2.4.1", which Stuff.compareVersions compares with the offered
        // version.
        int idx = Initializer.getAppIdentifier().lastIndexOf('-');
        String startingVersionString = Initializer.getAppIdentifier().substring(idx + 1);

        return Stuff.compareVersions(startingVersionString, hash);
    }

    @Override
    public boolean isAllowedForUser(User user, Area2 currentContainer) {
        try {
            // Same lock as Main takes for a managing role: this user and client, not concurrent.
            LockDao.lockArea(user, Initializer.getClientId(), currentContainer.getNumber(), 3, false);
        }
        catch(LockException ex) {
            LOG.log(Level.SEVERE, "", ex);
            String name = "Unbekannt";

            // Only a nonzero number from the exception is looked up as a user id. With 0 the
            // placeholder name stays, and otherwise the owner's getPasswordHashValue is printed as
            // the name.
            if(ex.getNumber() != 0) {
                User owner = User.getById(ex.getNumber());

                name = owner.getPasswordHashValue();
            }
            System.err.println("ADMIN: Konnte Datenbank nicht reservieren, da " + name
                + " diese im Moment verwendet.");

            // A lock failure calls showMessage(1) and returns false, while a successful lock
            // returns true.
            Application.showMessage(1);
            return false;
        }
        return true;
    }
 }
