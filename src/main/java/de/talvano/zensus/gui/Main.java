package de.talvano.zensus.gui;

import SourceFile.ChangelogLoadTask;
import SourceFile.SwingHelpers;
import SourceFile.ActionWrapper;
import SourceFile.Messages;
import SourceFile.UpdateType;
import SourceFile.WrappedException;
import SourceFile.ProgressReporter;
import SourceFile.Database;
import SourceFile.DatabaseException;
import SourceFile.LockException;
import SourceFile.LockErrorCode;
import SourceFile.DatabaseConfig;
import SourceFile.LockDao;
import SourceFile.DatabaseFactory;
import SourceFile.InternalErrorLogger;
import SourceFile.DesktopIntegration;
import SourceFile.Application;
import SourceFile.UiConstants;
import SourceFile.ComponentFactory;
import SourceFile.ResetTask;
import SourceFile.StartProgramTask;
import SourceFile.StartupException;
import SourceFile.WelcomeDialog;
import SourceFile.Config;
import SourceFile.MemoryUtil;
import SourceFile.LogUtil;
import SourceFile.AbstractProgressFrame;
import SourceFile.DataException;
import SourceFile.ProgressMessage;
import SourceFile.ChangeAccountPasswordDialog;
import SourceFile.AreaSelectionDialog;
import SourceFile.DialogHost;
import SourceFile.Task;
import SourceFile.ProjectSelectionDialog;
import SourceFile.MacSupport;
import SourceFile.ProductInfo;
import SourceFile.AreaRole;
import SourceFile.AuditLog;
import SourceFile.AuditEventType;
import SourceFile.Evaluation;
import SourceFile.Area2;
import SourceFile.User;
import SourceFile.PasswordRule;
import SourceFile.SurveyType2;
import SourceFile.ErrorReporter;
import SourceFile.Feature;
import SourceFile.SystemSettings;

import com.sanityinc.jargs.CmdLineParser;
import com.twmacinta.util.MD5;

import de.talvano.common.CommandLine;
import de.talvano.common.Stuff;
import de.talvano.common.UpdateFile;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.AbstractDialog;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

import org.apache.commons.lang3.time.DateUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Application initialisation code that is (mostly) the same for all applications. This should only contain very basic
 * code that is really neccessary before the user can choose a project. All other code resides in concrete {@link Main}
 * classes.
 */
public abstract class Main {

    public static @NonNls String changeHappenedKey = "change happend";
    public static @NonNls String numEvalSwitchedKey = "num.eval.switched";
    public static @NonNls String emptyVatableNoteKey = "empty.vatable.note";
    public static @NonNls String responseRateModifiedKey = "response.rate.modified";
    /**
     * Flag for client state to mark actions that do not require a lock.
     */
    public static @NonNls String withoutLockKey = "WITHOUT_LOCK";
    public static final Logger LOG = Logger.getLogger(Main.class.getName());

    /**
     * The progress frame shown during startup.
     */
    public static AbstractProgressFrame mainFrame;
    private String forcedDbUrl;
    boolean dbUpdateMode;

    private static MD5 md5;
    private static Hashtable<String, Object> globalValues = new Hashtable<>();
    boolean frameShown;
    private boolean updateMode;
    /**
     * Set if the program was started after an update.
     */
    public boolean startAfterUpdate;
    private static CommandLine commandLine;
    private static Boolean usesHsql;
    HashMap<String, HashMap<String, String>> commandActions;
    static List<String> leftoverArgs = new ArrayList<>();

    /**
     * Returns the text that should appear in the window title.
     */
    abstract protected String getAppTitle();

    /**
     * Returns a string that should be used internally to distinguish different programs of the same product family.
     *
     * @return The internal name
     */
    abstract protected @NonNls String getInternalName();

    /**
     * Creates the main application window.
     */
    protected abstract Application createWindow(User user, AreaRole role);

    /**
     * Returns the name of the Program.
     *
     * @return the name of the Program
     */
    public abstract String getProgramName();

    /**
     * Returns the short name of the Program.
     *
     * @return the short name of the Program
     */
    public String getShortName() {
        String name = getClass().getSimpleName().toLowerCase();
        if (name.endsWith("main")) {
            name = name.substring(0, name.length() - 4);
        }
        return name;
    }

    /**
     * Returns info about this application.
     *
     * @return The application info
     */
    abstract protected SurveyType2 getAppInfo();

    /**
     * Returns the default database settings for this application. This method is not called if a database URL was
     * forced on the command line.
     *
     * @return The database settings
     */
    protected DatabaseConfig getDefaultDbSettings() {
        return DatabaseFactory.getClientDatabase();
    }

    /**
     * Returns the list of {@link Area2}s that can be opened in this application.
     *
     * @return the accessible areas
     */
    abstract protected List<Area2> getAvailableAreas(User user);

    /**
     * Returns an area to open directly, or null.
     *
     * @return The default area, or null
     */
    protected Area2 getDefaultArea() {
        return null;
    }

    /**
     * If this method doesn't return null, user won't be asked which {@link Evaluation} to open.
     *
     * @return The evaluation, if unique
     */
    protected Evaluation getDefaultEvaluation(User user, Area2 area, AreaRole role) {
        return null;
    }

    /**
     * Inits database data initially inserting.
     */
    abstract protected void initDatabaseData();

    /**
     * Checks whether a role should be enabled.
     *
     * @param role The role to check
     * @return true iff the role should be enabled
     */
    public boolean isRoleEnabled(AreaRole role) {
        return role.isAssignable();
    }

    protected abstract boolean isManageAllowed();

    protected abstract boolean usesWindowFrame();

    protected abstract UpdateType createDataModel();

    /**
     * Returns the texts of the startup steps shown in the progress frame.
     *
     * @return The startup step texts
     */
    protected String[] getStartupSteps() {
        return new String[]{
                "Anmelden",
                "Initialisiere Java",
                "Lade lokale Einstellungen",
                "Stelle Datenbankverbindung her",
                "Prüfe Versionskompatibilität", "Lese Daten ein", "Lese Daten ein",
                "Erneuere Index",
                "Initialisiere Schnittstellen",
                "Baue Oberfläche",
                "Fertig"
        };
    }

    /**
     * Describes the process of connecting to the database.
     *
     * @return A description of the database connection step
     */
    protected String getDbProgressText() {
        return Messages.getString("main.pr.getdb");
    }

    /**
     * Describes, what could happen while connecting to database.
     *
     * @param e The exception thrown during connecting the database
     * @return A description of a problem connecting to the database
     */
    private String getConnectErrorMessage(Exception e) {
        return getDbErrorMessage(describeException(e));
    }

    /**
     * Describes, what could happen while using the database.
     *
     * @param details Optional details
     * @return The error message for this case
     */
    protected String getDbErrorMessage(String details) {
        return Messages.getString("main.could.not.connect.db", details);
    }

    /**
     * Creates a useful string describing the exception that can be shown to the user.
     *
     * @param e the exception to describe
     * @return a string describing the exception
     */
    private static String describeException(Exception e) {
        return e.getClass().getName() + "\n  " + e.getMessage();
    }

    /**
     * Describes the problem that the existing data is from an unsupported version.
     *
     * @return The error description
     */
    protected String getOldVersionMessage() {
        return Messages.getString("main.er.version.too.old");
    }

    /**
     * Explains the situation that an update is required and was canceled.
     *
     * @return Explanation text
     */
    protected String getUpdateCanceledMessage() {
        return Messages.getString("main.er.update.canceled");
    }

    /**
     * Explains the situation that an update is required and failed for a specific reason.
     *
     * @param e The reason of failure
     * @return Explanation text
     */
    protected String getUpdateFailedMessage(Exception e) {
        return Messages.getString("main.er.could.not.update", describeException(e));
    }

    /**
     * Gives text feedback after an schema update.
     *
     * @param oldVersion The schema version before update
     * @param newVersion The resulting schema version
     * @return A success message, may be null
     */
    protected String getSchemaUpdatedMessage(int oldVersion, int newVersion) {
        return Messages.getString("main.in.updated.schema", oldVersion, newVersion);
    }

    /**
     * Returns a message describing that an update is required.
     *
     * @return Explanation text
     */
    protected String getNeedUpdateMessage() {
        return Messages.getString("main.need.update", Initializer.getDbmsConfig().getConfig().getDatabase());
    }

    private static long startTime;

    /**
     * Start routine that should be equal for all applications.
     *
     * @param args includes the command line arguments
     * @param main the application to start
     */
    protected static void startApplication(String[] args, Main main) {
        // Forces the legacy merge sort for java.util.Arrays and Collections; it is set first so
        // that it is in place before any sort runs during startup.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        startTime = System.currentTimeMillis();
        Initializer.initialize(main.getProgramName(), main.getShortName());
        LinkedHashMap<CmdLineParser.Option<?>, String> options = new LinkedHashMap<>();
        CmdLineParser.Option.StringOption forceDbOption = new CmdLineParser.Option.StringOption('f', "forcedb");
        options.put(forceDbOption, "Überschreibt die eingebaute Datenbank-URL");
        CmdLineParser.Option.BooleanOption dbUpdateOption = new CmdLineParser.Option.BooleanOption("dbupdate");
        options.put(dbUpdateOption, "Datenbank-Update ohne GUI starten");
        main.registerOptions(options);
        Initializer.getExtensions().registerOptions(options);
        for (Feature feature : Initializer.getExtensions().getDisabledFeatures()) {
            Initializer.denyFeature(feature);
        }

        commandLine = new CommandLine(options, main.getAppInfo().toString());

        commandLine.parseCommandLine(args, leftoverArgs);

        if (DesktopIntegration.isMac()) {
            Desktop.getDesktop().setOpenFileHandler(
                    e -> {
                        if (commandLine != null) {
                            if (!e.getFiles().isEmpty()) {
                                commandLine.parseCommandLine(new String[]{e.getFiles().get(0).getAbsolutePath()}, leftoverArgs);
                            }
                        }
                    }
            );
        }

        try {
            LogUtil.initLogging();
        } catch (IOException e) {
            System.err.println("Cannot start logging to user log file.");
            e.printStackTrace();
        }
        LogUtil.setRootLevel(commandLine.getVerbosityLevel());
        SwingHelpers.setSuppressDialogs(commandLine.isRunInExpertMode());

        Boolean dbUpdate = commandLine.getValue(dbUpdateOption);
        main.dbUpdateMode = dbUpdate != null && dbUpdate;
        // The non-GUI database update asks its yes/no question through System.console(), so
        // without a console the update could not be confirmed, and startup stops early.
        if (main.dbUpdateMode && System.console() == null) {
            showError(false, "Keine Konsole verfügbar. Abbruch.");
            return;
        }

        if (!main.dbUpdateMode && !main.updateMode && !GraphicsEnvironment.isHeadless()) {
            if (SwingHelpers.getSuppressDialogs()) {
                MacSupport.install();
            }

            ImageIO.setUseCache(false);
        }

        // updateMode is read from the command line only here, so the check on it a few lines up
        // always sees its default false value.
        main.updateMode = commandLine.isUpdateMode();
        main.startAfterUpdate = commandLine.isStartAfterUpdateMode();
        main.onCommandLine(commandLine);
        main.commandActions = Initializer.getExtensions().parseCommandActions(commandLine, main.commandActions);
        main.forcedDbUrl = commandLine.getValue(forceDbOption);
        if (!commandLine.isIpV6Mode()) {
            // Prefer IPv4 unless IPv6 mode was requested.
            System.setProperty("java.net.preferIPv4Stack", "true");
        }

        File updateFile;
        try {
            // If an update file is configured and Stuff.runUpdate reports that it started the
            // update, the process exits at once. An IllegalStateException from this lookup is
            // logged and startup continues.
            updateFile = Config.getFile(UpdateFile.getUpdateFileKey(Initializer.isTestMode()), true);
            if (updateFile != null && Stuff.runUpdate(updateFile.getAbsolutePath())) {
                System.exit(0);
                return;
            }
        } catch (IllegalStateException e) {
            LOG.log(Level.SEVERE, "Could not update", e);
        }
        if (!ProductInfo.isNightly()) {
            main.checkNewVersion();
        }

        SwingHelpers.setCompactCentering();
        main.runStartup();
    }

    public void registerOptions(LinkedHashMap<CmdLineParser.Option<?>, String> options) {
    }

    public void onCommandLine(CommandLine cl) {
    }

    /**
     * Override to disable.
     *
     * @return {@code true}, if we should check if enough memory is available when starting the application
     */
    protected boolean isStartupCheckEnabled() {
        return true;
    }

    /**
     * This method is called after basics are initialized and should only be called for one initialized program type.
     */
    public void runStartup() {
        StringBuilder builder = new StringBuilder(100);
        builder.append("Starting application: ");
        builder.append(ProductInfo.getProductName());
        builder.append("; ");
        builder.append(ProductInfo.getVersion());
        builder.append("; ");
        builder.append(ProductInfo.getFamily());
        builder.append(".");
        builder.append(ProductInfo.getProduct());
        builder.append("; ");
        builder.append(ProductInfo.getInstallation());
        builder.append(" ");
        builder.append(ProductInfo.getIncarnation());
        builder.append(" ");
        builder.append(ProductInfo.getDownloadable());
        builder.append("; ");
        builder.append("Compile: ");
        builder.append(ProductInfo.getCompileTime());
        builder.append("; ");
        builder.append("Build: ");
        builder.append(ProductInfo.getBuildTime());
        builder.append("; ");
        builder.append(ProductInfo.getBuilder());
        builder.append("; ");
        builder.append(ProductInfo.getChannel());
        LOG.log(Level.INFO, builder.toString());
        ActionRunner.setColor(Application.getConfig().getActionColor());
        Messages.setPrefix(getAppInfo().getCode());
        UiConstants.APP_TITLE = getAppTitle();
        boolean interactive = isInteractive();
        if (usesWindowFrame() && interactive) {
            showMainFrame();
        }
        if (interactive) {
            DesktopIntegration.installResetHandler(new ActionWrapper(new ResetTask(this)));
        }
        if (interactive && isStartupCheckEnabled()) {
            // A maximum heap below 500 MB means the program was not started with the memory
            // settings of its start script. The program exits, unless dialogs are suppressed in
            // expert mode, in which case startup continues after the message.
            if (MemoryUtil.getMaxMemoryMb() < 500) {
                SwingHelpers.showErrorMessage("Sie haben das Programm vermutlich nicht über die Startdatei sondern direkt gestartet.\n" +
                        "Da dadurch für bestimmte Operationen zu wenig Arbeitsspeicher zur Verfügung steht, was zu Fehlern führt, wird\n" +
                        "das Programm wieder beendet.\n" +
                        "Falls Sie doch das Startskript verwendet haben, installieren Sie die Software bitte mit Hilfe des\n" +
                        "Installationsprogrammes neu; dadurch wird auch ein Startskript mit passenden Einstellungen installiert.");
                if (!SwingHelpers.getSuppressDialogs()) {
                    Application.showMessage(1);
                    return;
                }
            }
        }
        // This sets a provisional trash key from the class name. openEvaluationWindow replaces it
        // with a hash that also includes the evaluation identifier.
        Initializer.setTrashKey(getClass().getName() + "k.k");
    }

    /**
     * Creates and shows the progress frame.
     */
    public void showMainFrame() {
        mainFrame = createMainFrame();
        mainFrame.pack();
        SwingHelpers.centerWindow(mainFrame);
        mainFrame.setVisible(true);
        // Dialogs shown after the progress frame is visible are centred lower, so they do not
        // cover the frame.
        SwingHelpers.setLowerCentering();

        ProgressReporter.setMessages(getStartupSteps());
        frameShown = true;
    }

    /**
     * Creates the progress frame shown during startup. This is called only if {@link Main#usesWindowFrame()}
     * returns true.
     *
     * @return the progress frame
     */
    abstract protected AbstractProgressFrame createMainFrame();

    /**
     * Brings the database schema up to date. Exits the program if this fails or is rejected.
     *
     * @return the given user, or null if the program is exiting
     */
    private User syncDatabase(final User user, final boolean gui) {
        try {
            beforeDatabaseSync();
            int oldVersion = DatabaseSchema.getSchemaVersion();
            if (DatabaseSchema.needsUpdate()) {
                // Schema exists but is out of date.
                showProgress(ProgressMessage.of(18, Messages.getString("main.pr.updating.schema")));
                // askConfirmation returns JOptionPane.YES_OPTION (0) only for an explicit yes.
                // Cancel and closing the dialog count as rejection, and rejection exits with
                // status 0.
                if (askConfirmation(gui, getNeedUpdateMessage()) == 0) {
                    // Attempt to update schema.
                    try {
                        DatabaseSchema.updateSchema(gui);
                        String message = getSchemaUpdatedMessage(oldVersion, DatabaseSchema.getSchemaVersion());
                        if (message != null && !message.isEmpty()) {
                            showMessage(gui, Messages.getString("main.pr.update.success"), message);
                        }
                    } catch (DatabaseException e) {
                        showError(gui, getConnectErrorMessage(e));
                        registerClient(getDefaultArea(), user);
                        System.exit(1);
                        return null;
                    } catch (WrappedException e) {
                        showError(gui, getUpdateFailedMessage(e));
                        registerClient(getDefaultArea(), user);
                        System.exit(1);
                        return null;
                    }
                    // After a successful schema update the change-happened flag is set, and on
                    // macOS with an HSQL database the window is marked as modified.
                    markDocumentModified();
                } else {
                    // Reject update, exit.
                    showMessage(gui, Messages.getString("main.pr.update.aborted"), getUpdateCanceledMessage());
                    registerClient(getDefaultArea(), user);
                    System.exit(0);
                    return null;
                }
            } else if (DatabaseSchema.findUnknownMigrations(false).isEmpty()) {
                // Schema is up to date.
                if (!gui) {
                    showMessage(false, null, "Datenbank ist auf aktueller Version: " + oldVersion);
                }
            } else {
                // Schema mismatch, cannot update silently.
                showError(gui, Messages.getString("main.er.version.too.old.2", getOldVersionMessage(), ""));
                registerClient(getDefaultArea(), user);
                System.exit(1);
                return null;
            }
        } catch (DatabaseException e) {
            LOG.log(Level.SEVERE, "syncdb", e);
            showError(gui, getConnectErrorMessage(e));
            registerClient(getDefaultArea(), user);
            System.exit(1);
            return null;
        }

        return user;
    }

    protected void beforeDatabaseSync() {
    }

    /**
     * Shows a message in a dialog or on standard output.
     *
     * @param gui GUI mode?
     * @param title Title text
     * @param message Message to display
     */
    static void showMessage(boolean gui, String title, String message) {
        if (gui) {
            ComponentFactory.showInfoMessage(title, message);
        } else {
            System.out.println(message);
        }
    }

    protected static void showError(boolean gui, String message) {
        if (gui) {
            SwingHelpers.showErrorDialog(Messages.getString("generic.er.title"), message);
        } else {
            System.err.println("Fehler: " + message);
        }
    }

    /**
     * In console mode this loops until the user types "ja" or "nein", compared with
     * Messages.equalsCollated, and maps the answer to YES_OPTION or NO_OPTION. It assumes a
     * console exists, which startApplication checks for in db-update mode.
     */
    private static int askConfirmation(boolean gui, String title) {
        if (gui) {
            return JOptionPane.showConfirmDialog(null, title);
        } else {
            Console cnsl = System.console();
            System.out.println(title);
            String confirmation;
            do {
                confirmation = cnsl.readLine("%s", "Bitte antworten Sie mit 'ja' oder 'nein': ");
            } while (!Messages.equalsCollated(confirmation, "ja") && !Messages.equalsCollated(confirmation, "nein"));
            return Messages.equalsCollated(confirmation, "ja") ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION;
        }
    }

    void createSchema() {
        try {
            // The schema and the initial data are created only for an uninitialized database. Any
            // failure here ends the process with status 1.
            if (DatabaseSchema.isSchemaMissing()) {
                // Database has no schema yet.
                showProgress(ProgressMessage.of(8, Messages.getString("main.pr.creating.schema")));
                DatabaseSchema.createSchema(getAppInfo());
                initDatabaseData();
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "syncdb", e);
            ComponentFactory.showErrorDialog(getConnectErrorMessage(e));
            System.exit(1);
        } catch (SQLException e) {
            LOG.log(Level.SEVERE, "syncdb", e);
            ComponentFactory.showErrorDialog(Messages.getString("generic.internal.error"));
            e.printStackTrace();
            System.exit(1);
        } catch (DatabaseException e) {
            LOG.log(Level.SEVERE, "cnc", e);
            ComponentFactory.showErrorDialog(getConnectErrorMessage(e));
            System.exit(1);
        }
    }

    /**
     * Updates the locks for the given evaluation user and client ID.
     *
     * @param eval The evaluation
     * @param user The user to lock for
     * @param force If {@code true}, override older locks for this area
     * @throws LockException If there is a conflicting lock
     */
    protected void updateAreaLock(Area2 eval, User user, boolean force) throws LockException {
        if (user == null || eval == null) {
            throw new LockException(LockErrorCode.UNKNOWN_REASON);
        } else if (!isRoleEnabled(user.getRole())) {
            return;
        }

        LockDao.deleteExpiredLocks();
        int num = eval.getNumber();
        if (force) {
            LockDao.deleteAreaLocks(eval);
        }
        LockDao.tryLockArea(user, Initializer.getClientId(), num, 6, false);
    }

    /**
     * Delete the lock currently held by this client (if any) for given evaluation.
     *
     * @param eval The evaluation
     * @param user The user whose locks should be deleted
     */
    void registerClient(Area2 eval, User user) {
        // Nothing is released when there is no area or when the role never takes locks. A null
        // user would throw here, because user.getRole() is dereferenced.
        if (eval == null || !isRoleEnabled(user.getRole())) {
            // There was no lock for ever anyway or
            // current client was not allowed to lock so there is not any lock of this user.
            return;
        }
        int evalID = eval.getNumber();
        int clientId = Initializer.getClientId();
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "clientID = " + clientId);
        }
        LockDao.releaseLock(user, clientId, evalID);
    }

    void runCommandLineActions(User user, Area2 eval) {
        // A lock check is needed only when an evaluation is given and at least one action lacks
        // the WITHOUT_LOCK marker. With a null evaluation, needLock stays false and
        // isAllowedForUser is skipped.
        boolean needLock = false;
        if (eval != null) {
            for (HashMap<String, String> commandAction1 : commandActions.values()) {
                if (!commandAction1.containsKey(withoutLockKey)) {
                    needLock = true;
                    break;
                }
            }
        }
        if (needLock && !isAllowedForUser(user, eval)) {
            return;
        }
        for (Map.Entry<String, HashMap<String, String>> commandAction : commandActions.entrySet()) {
            try {
                String action = commandAction.getKey();
                HashMap<String, String> locationInfo = commandAction.getValue();
                Initializer.getExtensions().runCommandAction(eval, user, action, locationInfo);
            } catch (Throwable e) {
                // This check is true only when the thrown class is DataException itself or one of
                // its supertypes. Those are reported on stderr without a SEVERE log entry.
                if (!e.getClass().isAssignableFrom(DataException.class)) {
                    LOG.log(Level.SEVERE, "While executing command line actions", e);
                }
                System.err.println("ADMIN: " + e.getMessage());
                if (needLock) {
                    registerClient(eval, user);
                }
                Application.showMessage(1);
                return;
            }

        }
        if (needLock) {
            registerClient(eval, user);
        }
        Application.showMessage(0);
    }

    /**
     * Checks if the given user/area composition is allowed by application.
     *
     * @param user The user who likes to run command line actions
     * @param eval This selected evaluation
     * @return true iff the access is allowed
     */
    abstract protected boolean isAllowedForUser(User user, Area2 eval);

    /**
     * Callback function that is called when getting ready for login. This may be used to check if the environment is
     * fine.
     */
    protected void beforeLogin() {
    }

    /**
     * Begins the login process.
     *
     * @param user The user to log in
     */
    void loginUser(final User user, final boolean gui) {
        beforeLogin();
        if (gui) {
            // The gui flag is passed on inverted: when gui is true, the schema sync runs in
            // console mode and the program ends afterwards. When gui is false, the sync runs with
            // dialogs on a separate "Login" thread and then continues with handleLogin.
            User syncedUser = syncDatabase(user, false);
            if (syncedUser != null) {
                Application.showUserMessage(0, syncedUser.getUserId());
            } else {
                Application.showMessage(0);
            }
        } else {
            new Thread(() -> handleLogin(syncDatabase(user, true), null), "Login").start();
        }
    }

    protected void handleLogin(User authenticatedUser, final char[] password) {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Handle login with user:" + authenticatedUser);
        }
        // Command-line actions take priority over the normal login. They run even when the user is
        // null, and always with no evaluation.
        if (commandActions != null && !commandActions.isEmpty()) {
            runCommandLineActions(authenticatedUser, null);
            return;
        }

        if (authenticatedUser == null) {
            SwingHelpers.showErrorDialog(Messages.getString("generic.bad.failure"), Messages.getString("main.er.user.null"));
            Application.showMessage(1);
            return;
        }

        // The password rules are checked only when a password was typed and the account is not
        // an LDAP account. If a rule fails, login continues only after the password is
        // changed; cancelling exits with status 1.
        if (password != null && !authenticatedUser.usesLdap()) {
            final String changePasswordMessage = checkPasswordRules(authenticatedUser, password);
            if (changePasswordMessage != null) {
                ChangeAccountPasswordDialog dlg = new ChangeAccountPasswordDialog(changePasswordMessage);
                dlg.getRestrictionMessage(authenticatedUser);
                dlg.setSubmitListener(() -> proceedAfterLogin(authenticatedUser));
                dlg.addActionCanceledListener(
                        e -> {
                            ComponentFactory.showErrorDialog("Sie müssen Ihr Passwort ändern, um sich anmelden zu können.");
                            Application.showMessage(1);
                        });
                ActionRunner.execute(dlg);
                return;
            }
        }
        proceedAfterLogin(authenticatedUser);
    }

    private @Nullable String checkPasswordRules(User authenticatedUser, char[] password) {
        Evaluation eval = Evaluation.getCurrentEvaluation();
        // The rules are checked in order: minimum length, then each PasswordRule, then a reset on
        // first login, then the password age, then a manager with no password date and an empty
        // password. The first failing rule decides the message.
        if (password.length < SystemSettings.MIN_PASSWORD_LENGTH.getInt(eval)) {
            return "Ihr Passwort entspricht nicht den " +
                    "Passwortregeln und muss deshalb geändert werden.";
        }

        for (PasswordRule rule : User.getPasswordRules()) {
            if (rule.validate(password) != null) {
                return "Ihr Passwort entspricht nicht den " +
                        "Passwortregeln und muss deshalb geändert werden.";
            }
        }

        if (Initializer.isFeatureAllowed(Feature.STORE_LAST_LOGIN_TIME)
                && SystemSettings.FIRST_LOGIN_PASSWORD_RESET.isEnabled(eval)
                && authenticatedUser.getLastLogin() == null) {
            return "Sie müssen bei der ersten Anmeldung ein neues Passwort wählen.";
        }

        int passMaxAge = SystemSettings.CHANGE_PASSWORD_MONTHS.getInt(eval);
        // The password date counts as the epoch when it is missing, so an age limit of, for
        // example, 6 months makes a user without a password date change it immediately.
        if (passMaxAge != 0) {
            // 0: password never expires.
            Date passwordDate = authenticatedUser.getPasswordDate() == null ? new Date(0)
                    : new Date(authenticatedUser.getPasswordDate());
            Instant passDate = DateUtils.addMonths(passwordDate, passMaxAge).toInstant();
            if (Instant.now().isAfter(passDate)) {
                return "Ihr Passwort ist zu alt. Sie müssen ein neues Passwort wählen.";
            }
        }
        if (authenticatedUser.isManager() && authenticatedUser.getPasswordDate() == null &&
                password.length == 0) {
            return "Sie müssen bei der ersten Anmeldung ein neues Passwort wählen.";
        }
        return null;
    }

    /**
     * Continues the login for an authenticated user.
     *
     * @param authenticatedUser The user to finish login for
     */
    public void finishLogin(User authenticatedUser) {
        proceedAfterLogin(authenticatedUser);
    }

    private void proceedAfterLogin(User user) {
        // An expired account only gets an error dialog here, and the login continues after it.
        if (user.isExpired()) {
            ComponentFactory.showErrorDialog("Anmeldung Fehlgeschlagen", "<html>" + "<p>Ihr Konto ist abgelaufen.</p>" +
                    "<p>Bitte wenden Sie sich an die Koordination.</p>" + "</html>");
        }
        if (Initializer.isFeatureAllowed(Feature.STORE_LAST_LOGIN_TIME)) {
            user.setLastLoginNow();
        }
        user.resetFailedLogins();
        user.refreshCache();

        Area2 eval = getDefaultArea();
        AreaRole role = user.getRole();
        // When there is a default area and the role takes no locks, area selection is skipped and
        // the user goes straight to openWithRole.
        if (eval != null && !isRoleEnabled(role)) {
            openWithRole(user, eval, role);
            return;
        }

        if (role == AreaRole.AUDIT) {
            if (!Initializer.isFeatureAllowed(Feature.AUDIT_LOG)) {
                hideProgress();
                SwingHelpers.showErrorDialog(Messages.getString("generic.bad.failure"), Messages.getString("main.er.no.audit"));
                Application.showUserMessage(1, user.getUserId());
            }
            openWithRole(user, null, AreaRole.AUDIT);
            return;
        }

        // Show evaluation selection.
        List<Area2> areas = getAvailableAreas(user);
        boolean allowsNoArea = allowsEmptySelection() && user.isManager();
        boolean isCoordination = allowsEmptySelection() && user.isFachCoordination();
        boolean nothingSelectable = role == AreaRole.NOTHING;
        // When exactly one area is available and it has no evaluation yet, the project creation
        // dialog opens directly instead of the selection.
        if (!nothingSelectable && areas.size() == 1 && Evaluation.findByArea(false, areas.get(0)).isEmpty()) {
            startAreaTask(user, role, areas.get(0), createWindow(user, role));
        } else {
            // Managers in applications that allow an empty selection may continue with no areas at
            // all. Coordinators may also continue with the NOTHING role.
            if (!allowsNoArea && (areas.isEmpty() || !isCoordination && nothingSelectable)) {
                hideProgress();
                SwingHelpers.showErrorDialog(Messages.getString("generic.bad.failure"), Messages.getString("main.er.no.users"));
                Application.showUserMessage(1, user.getUserId());
            } else if (user.isManager() && user.getFachs(false).isEmpty()) {
                openGlobalCoordination(user);
            } else {
                ProjectSelectionDialog dia = new ProjectSelectionDialog(user);
                dia.setSubmitListener(() -> {
                    Evaluation selectedEval = dia.getSelectedArea();
                    // Picking the current evaluation opens the global coordination.
                    if (Evaluation.getCurrentEvaluation().equals(selectedEval)) {
                        openGlobalCoordination(user);
                    } else if (dia.isAccepted() && dia.getSelectedSubArea() != null) {
                        startAreaTask(user, role, dia.getSelectedSubArea(), createWindow(user, role));
                    } else {
                        // Coordinated evaluations open with AREA_COORDINATION instead of the
                        // user's own role. selectedEval must not be null on this path, because
                        // checkAreaAccess dereferences it.
                        AreaRole areaRole = selectedEval != null && selectedEval.isCoordinated() ? AreaRole.AREA_COORDINATION : role;
                        Application mainApp = createWindow(user, areaRole);
                        try {
                            checkAreaAccess(user, areaRole, selectedEval.getArea());
                        } catch (StartupException notAllowedException) {
                            showError(true,
                                    "Der Zugriff auf den Bereich " + selectedEval.getArea().getDisplayName() + " ist gesperrt.");
                            Application.showUserMessage(1, user.getUserId());
                            return;
                        }
                        openEvaluationWindow(user, areaRole, selectedEval, mainApp);
                    }
                });
                dia.setCancelListener(() -> Application.showUserMessage(0, user.getUserId()));
                showDialog(dia);
            }
        }
    }

    /**
     * Access is refused when another user owns the area lock. Assignable roles also take the lock
     * themselves, and a LockException is turned into a StartupException.
     */
    private void checkAreaAccess(User user, AreaRole role, Area2 area) throws StartupException {
        User lockedUser = LockDao.getLockOwner(area);
        if (lockedUser != null && !lockedUser.equals(user)) {
            // Not for own usage.
            throw new StartupException(this);
        }
        if (role.isAssignable()) {
            // User manages all locks,
            // so really get the lock for this user and client.
            try {
                LockDao.lockArea(user, Initializer.getClientId(), area.getNumber(), 3, false);
            } catch (LockException lockEx) {
                throw new StartupException(this);
            }
        }
        Application.setDbLockEnabled(isRoleEnabled(role));
    }

    private void startAreaTask(User user, AreaRole role, Area2 area, Application app) {
        DialogHost dia = Application.getProjectInfo(area);
        // Access is checked only after the project task has finished, so the lock is taken just
        // before the window opens.
        dia.setSubmitListener(() -> {
            Task task = dia.createTask();
            task.setFinishedListener(() -> {
                Evaluation eval = task.getTarget();
                try {
                    checkAreaAccess(user, role, area);
                } catch (StartupException notAllowedException) {
                    showError(true, "Der Zugriff auf den Bereich " + area.getDisplayName() + " ist gesperrt.");
                    Application.showUserMessage(1, user.getUserId());
                    return;
                }
                openEvaluationWindow(user, role, eval, app);
            });
            ActionRunner.enqueueAction(task);
        });
        dia.setCancelListener(() -> Application.showUserMessage(0, user.getUserId()));
        showDialog(dia.getDialog());
    }

    protected abstract boolean allowsEmptySelection();

    /**
     * Starts the coordination application.
     */
    private void openGlobalCoordination(User user) {
        Area2 eval = Area2.getRoot();
        User lockedUser = LockDao.getLockOwner(eval);
        if (lockedUser != null && !lockedUser.equals(user)) {
            // Not for own usage.
            hideProgress();
            SwingHelpers.showErrorDialog("Koordinationsanwendung schon in Benutzung",
                    AreaSelectionDialog.buildLockedMessage(lockedUser, false, false));
            Application.showUserMessage(1, user.getUserId());
            return;
        }

        // A lock client ID of 0 means nobody holds the root lock. Only then, or when the lock
        // belongs to this client, is the global coordination opened.
        int clientId = LockDao.getLockClientId(eval);
        if (clientId == 0 || clientId == Initializer.getClientId()) {
            openWithRole(user, eval, AreaRole.GLOBAL_COORDINATION);
        } else {
            hideProgress();
            SwingHelpers.showErrorDialog("Koordinationsanwendung schon in Benutzung",
                    Messages.getString("areaselectiondialog.er.globalareainuse", eval.getCountUsers()));
            Application.showUserMessage(1, user.getUserId());
        }
    }

    private void openWithRole(User user, Area2 area, AreaRole role) {
        Application.setDbLockEnabled(isRoleEnabled(role));
        Evaluation eval = getDefaultEvaluation(user, area, role);
        Application app = createWindow(user, role);
        if (SwingHelpers.getSuppressDialogs()) {
            MacSupport.install(Application.getMainFrame());
        }
        if (eval == null) {
            showProgress(ProgressMessage.of(25, Messages.getString("main.pr.select.eval")));
            // Show evaluation selection.
            boolean isPrepManage = isManageAllowed() && (role == AreaRole.MANAGE || role == AreaRole.PREPARE);
            ProjectSelectionDialog dia = new ProjectSelectionDialog(user);
            dia.setSubmitListener(() -> openEvaluationWindow(user, role, dia.getSelectedArea(), app));
            dia.setCancelListener(() -> Application.showUserMessage(0, user.getUserId()));
            // Users who may not manage or prepare evaluations cannot create one. With zero
            // evaluations the program exits, and with a single evaluation it opens that one
            // without asking.
            if (!isPrepManage) {
                if (dia.getProjectCount() == 0) {
                    hideProgress();
                    SwingHelpers.showErrorDialog("Keine Evaluation vorhanden",
                            "Es ist noch keine Evaluation vorhanden. Da " +
                            "Sie außerdem nicht die Berechtigung haben, neue Evaluationen anzulegen, " +
                            "wird das Programm jetzt beendet.");
                    Application.showUserMessage(1, user.getUserId());
                    return;
                }
                Evaluation singleEval = dia.getSingleArea();
                if (singleEval != null) {
                    openEvaluationWindow(user, role, singleEval, app);
                    return;
                }
            }
            showDialog(dia);
        } else {
            openEvaluationWindow(user, role, eval, app);
        }
    }

    protected void showDialog(AbstractDialog dia) {
        ActionRunner.execute(dia);
    }

    /**
     * Opens the application window for the given evaluation.
     */
    public void openEvaluationWindow(User user, AreaRole role, Evaluation eval, Application app) {
        if (AuditLog.isLogged(AuditEventType.OPEN_EVAL)) {
            StringBuilder buffer = new StringBuilder();
            if (role != null) {
                buffer.append("Rolle: ");
                buffer.append(role.getShortName());
            }
            String context = buffer.toString();
            AuditLog.logEventWithContext(AuditEventType.OPEN_EVAL, user, eval.getArea(), eval, context);
        }
        // Setup trash key.
        Initializer.setTrashKey(hashString(getClass().getName() + "." + eval.getIdentifier()));
        Config.setSetting("uz.eval.last", String.valueOf(eval.getId()));
        if (usesWindowFrame()) {
            ProgressReporter.addListener(mainFrame);
        }
        showProgress(ProgressMessage.of(28, Messages.getString("main.pr.starting.gui")));
        ActionRunner.enqueueAction(new StartProgramTask(this, app, eval, role, user));
    }

    /**
     * The MD5 instance is shared and keeps its state between calls, which is why access is
     * synchronized.
     */
    private static synchronized String hashString(String string) {
        if (md5 == null) {
            MD5.initNativeLibrary(false);
            md5 = new MD5();
        }
        md5.Update(string);
        return md5.asHex();
    }

    /**
     * Determines the database settings to use.
     *
     * @return The database configuration
     */
    DatabaseConfig resolveDbSettings() {
        DatabaseConfig db;
        showProgress(ProgressMessage.of(5, getDbProgressText()));
        // A database URL given with --forcedb takes precedence. getDefaultDbSettings is called
        // only when none was given.
        if (forcedDbUrl != null) {
            db = DatabaseFactory.createDatabase(forcedDbUrl);
        } else {
            db = getDefaultDbSettings();
        }
        return db;
    }

    /**
     * Connect to the database.
     *
     * @param db The settings to use for connecting
     * @return true iff connection was successful
     */
    protected boolean connectDatabase(DatabaseConfig db) {
        // On a connection failure or a null configuration, an error is shown and showMessage(1) is
        // called. The method returns true only after afterConnection and onDatabaseConnected have
        // both run.
        if (db != null) {
            Database dbServer = Initializer.getDbmsConfig();
            try {
                dbServer.connect(db);
                try {
                    afterConnection(dbServer);
                } catch (WrappedException e) {
                    SwingHelpers.showErrorDialog(Messages.getString("main.er.db.incompatible"), e.getMessage());
                    Application.showMessage(1);
                    return false;
                }
                onDatabaseConnected();
                // Internal error logging is attached only after a successful connection.
                ErrorReporter.addErrorHandler(InternalErrorLogger.getInstance());
                ErrorReporter.addErrorListener(InternalErrorLogger.getInstance());
                return true;
            } catch (DatabaseException e) {
                LOG.log(Level.SEVERE, "connectDB", e);
                SwingHelpers.resetCentering();
                ErrorReporter.handle(Messages.getString("main.er.db.conn.failed.details", db.getDatabase()), e, true, null, getClass());
                Application.showMessage(1);
            }
        } else {
            // No db could be determined.
            hideProgress();
            LOG.log(Level.SEVERE, "Could not retrieve data about the database.");
            SwingHelpers.showErrorDialog(Messages.getString("generic.er.title"), Messages.getString("main.er.could.not.retrieve.db.data"));
            Application.showMessage(1);
            return false;
        }
        return false;
    }

    protected abstract void onDatabaseConnected() throws DatabaseException;

    protected void afterConnection(Database db) throws WrappedException {
    }

    public void startWithWindow(Application app) {
        // The progress display is cleared and reset before the frame is hidden, so any later frame
        // starts from the first step.
        showProgress(ProgressMessage.empty());
        ProgressReporter.reset();
        hideProgress();
        String error = getStartupError();
        if (error != null) {
            ComponentFactory.showErrorDialog(error);
            Application.showMessage(1);
            return;
        }
        applyUiDefaults();
        LOG.log(Level.INFO, "Application startup took " + (System.currentTimeMillis() - startTime) + "ms");
        showWindow(app);
    }

    /**
     * Specifies a possible startup error if this is known at startup.
     *
     * @return The startup error or null if none was found yet
     */
    String getStartupError() {
        return null;
    }

    /**
     * Shows the new application window.
     *
     * @param app The app to show
     */
    void showWindow(Application app) {
        SwingHelpers.centerWindow(app);
        app.setVisible(true);
    }

    /**
     * Hide the progress window, if applicable.
     */
    protected void hideProgress() {
        // This is true only when a progress frame was created. mainFrame is set only in
        // interactive mode with a window frame.
        if (usesWindowFrame() && isInteractive()) {
            mainFrame.dispose();
        }
    }

    /**
     * Show progress information. If this is not a program with a {@link AbstractProgressFrame}, nothing
     * happens. A call to {@link #startWithWindow} will hide it. Thus, this
     * method should be called paired with {@link #hideProgress}.
     *
     * @param msg The message
     */
    public void showProgress(ProgressMessage msg) {
        if (usesWindowFrame() && isInteractive()) {
            mainFrame.progress(msg);
        }
    }

    public boolean isKioskMode() {
        return false;
    }

    /**
     * @return true if the program was started in update mode, so the update check was asked for
     *         by the user and not run automatically at startup
     */
    public boolean isManualUpdateCheck() {
        return updateMode;
    }

    /**
     * Gets a value with the given key from the global state.
     *
     * @param key The key to search
     * @return The value stored in globals for this key
     */
    public static Object getGlobalValue(String key) {
        return globalValues.get(key);
    }

    public static int getGlobalInt(String key) {
        return Stuff.toInt(getGlobalValue(key));
    }

    /**
     * Sets the given value in the global state.
     *
     * @param key The key to use
     * @param value The value to store, or null to remove
     */
    public static void setGlobalValue(String key, Object value) {
        // A null value removes the key, because Hashtable does not accept null values.
        if (value == null) {
            globalValues.remove(key);
        } else {
            globalValues.put(key, value);
        }
    }

    /**
     * Marks that a change happened on some document.
     */
    public synchronized static void markDocumentModified() {
        setGlobalValue(changeHappenedKey, Boolean.TRUE);
        // The HSQL-on-macOS check is computed once and then cached in usesHsql. Only in that case
        // is the window's documentModified property set.
        if (usesHsql == null) {
            Database config = Initializer.getDbmsConfig();
            usesHsql = DesktopIntegration.isMac() && !GraphicsEnvironment.isHeadless() &&
                    config != null && config.getConfig() != null && config.getConfig().getDatabase().contains("hsql");
        }
        if (usesHsql) {
            Application.getMainFrame().getRootPane().putClientProperty("Window.documentModified", Boolean.TRUE);
        }
    }

    public synchronized static void markRateModified() {
        setGlobalValue(responseRateModifiedKey, Boolean.TRUE);
    }

    private static void applyUiDefaults() {
        // Apply default colors.
        Color accentColor = Application.getConfig().getAccentColor();
        if (accentColor != null) {
            ColorUIResource accentUiResource = new ColorUIResource(accentColor);
            // Several tabbed-pane colours are overridden only when an accent colour is configured.
            UIManager.put("TabbedPane.contentBorderInsets", new Insets(3, 3, 3, 3));
            UIManager.put("TabbedPane.contentAreaColor", accentUiResource);
            UIManager.put("TabbedPane.selected", accentUiResource);
            UIManager.put("TabbedPane.tabAreaBackground", accentUiResource);
            UIManager.put("TabbedPane.selected", accentUiResource);
            UIManager.put("TabbedPane.selectHighlight", accentUiResource);
            UIManager.put("TabbedPane.tabsOpaque", true);
            UIManager.put("TabbedPane.unselectedBackground", accentUiResource);
        }
        UIManager.put("OptionPane.background", AbstractDialog.defaultBackground());
        UIManager.put("Panel.background", AbstractDialog.defaultBackground());
        if (Config.getSetting("version.cur") != null) {
            // version.cur is only ever raised. When it is raised, the old value is passed to
            // ChangelogLoadTask as the previous version.
            if (Stuff.versionToInt(ProductInfo.getVersion()) > Stuff.versionToInt(Config.getSetting("version.cur"))) {
                ChangelogLoadTask.setPreviousVersion(Config.getSetting("version.cur"));
                Config.setSetting("version.cur", ProductInfo.getVersion());
            }
        } else {
            Config.setSetting("version.cur", ProductInfo.getVersion());
        }
    }

    /**
     * Checks whether the program will be started in interactive mode.
     *
     * @return true iff program has UI
     */
    protected boolean isInteractive() {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        // Interactive means a display is available, neither update mode is active, and no
        // command-line actions are queued.
        return !dbUpdateMode && !updateMode && (commandActions == null || commandActions.isEmpty());
    }

    private void checkNewVersion() {
        String highestString = Config.getSetting("version.highest");
        String current = ProductInfo.getMajorMinorCode();
        // The first run only records the version. Later runs show the welcome dialog once for each
        // higher major/minor code, and the settings stored in version.highest must parse as int.
        if (Stuff.isEmpty(highestString)) {
            Config.setSetting("version.highest", current);
        } else {
            int highest = Integer.parseInt(highestString);
            int curInt = Integer.parseInt(current);
            if (highest >= curInt) {
                // Current version is not higher, do nothing.
                return;
            }
            //noinspection SpellCheckingInspection
            if (ProductInfo.getFamily().equals("zz")) {
                // This block runs only for family "zz" on version code 70, and enables the three
                // vatable action settings once when upgrading to that version.
                if (curInt == 70) {
                    Config.setSetting("vatable.actions.show.paper", true);
                    Config.setSetting("vatable.actions.show.rawdata", true);
                    Config.setSetting("vatable.actions.show.results", true);
                }
            }
            Config.setSetting("version.highest", current);
            try {
                // invokeAndWait blocks startup until the welcome dialog call returns on the event
                // thread.
                SwingUtilities.invokeAndWait(() -> new WelcomeDialog().setVisible(true));
            } catch (InterruptedException | InvocationTargetException e) {
                LOG.log(Level.SEVERE, "showing new version dia", e);
            }
        }
    }

}
