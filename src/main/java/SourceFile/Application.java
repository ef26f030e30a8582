/*
 * Provides the main Swing window and registers it as the single static instance that the static
 * accessors use to reach the user, database, project, scan folders and theme; static overrides
 * take precedence over the subclass defaults. The constructor registers the instance and sizes the
 * frame. start() then loads the perspectives, builds a CardLayout panel with one card per
 * perspective keyed by its heading, and opens the first perspective. openPerspective switches
 * cards, first letting an active perspective run its close action through ActionRunner. Shutdown
 * runs through showUserMessage and doShowMessage, and a glass-pane overlay blocks input while wait
 * or lost-connection messages show.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.Nullable;

public abstract class Application extends JFrame implements Callback, Refreshable {

  private static final Logger LOG = Logger.getLogger(Application.class.getName());
  /**
   * Counts consecutive connection failures across the VM; showDbConnectionError shows the overlay
   * only on the first failure, and clearDbConnectionError resets the count to zero.
   */
  private static final AtomicInteger failedConnections = new AtomicInteger(0);
  /**
   * Each card is added under its perspective's heading, and activatePerspective shows cards by
   * that same key.
   */
  private CardLayout cardLayout = new CardLayout();
  protected JMenuBar menuBar;
  private JComponent contentPanel;
  /**
   * Created lazily by ensureDbLockThread and stopped and cleared by hideMainFrame, so at most one
   * monitor runs at a time.
   */
  private static LockMonitorThread dbLockThread;
  /**
   * When set, getDatabase returns this and hasDatabase is true even without an instance;
   * overrideProject and overrideHli work the same way for the project and the scan folders.
   */
  private static Evaluation overrideDatabase;
  /**
   * Set only by registerApplication, which throws if this is already set; hideMainFrame clears it
   * again.
   */
  static Application instance;
  private User user;
  private ToolbarTheme config;
  protected MainScreenPage activePerspective;
  /**
   * Each listener is called once by doShowMessage during shutdown, and the list is then cleared.
   */
  private static List<ApplicationExitListener> closeListeners = new ArrayList<>();
  /**
   * Guarded by its own monitor; hideMainFrame drains the list and runs each action once.
   */
  private static final List<Runnable> perspectiveCloseActions = new ArrayList<>();
  /**
   * Set as the last step of start(), so getInitializedApplication returns null until the
   * perspectives are loaded and the first one is shown.
   */
  private static boolean initialized;
  private static boolean dbLockEnabled;
  private OverlayPanel waitGlassPane;
  /**
   * Set by the first doShowMessage; after that, showUserMessage returns at once, so the shutdown
   * sequence runs only once.
   */
  private static boolean closing;
  private static Area2 overrideProject;
  private static ScanDirectories overrideHli;
  /**
   * Holds the glass pane that accept replaced with a progress panel, so run can put it back.
   */
  private Component savedGlassPane;

  /**
   * These three group lists are built on the first call of their synchronized getters and cached,
   * so the cards, the menu and the refresh all work on the same panels.
   */
  private List<AbstractTilePanel> mainPerspectives;
  private List<AbstractTilePanel> subordPerspectives;
  private List<AbstractTilePanel> specialPerspectives;

  /**
   * Registers the instance before createConfig and the other setup calls, so static accessors used
   * during configuration already find this frame.
   */
  protected Application(User user) {
    ImageLoader.restoreSearchDir();
    ActionRunner.setProgressListener2(this);
    User.initialize();
    this.user = user;
    if (LOG.isLoggable(Level.FINE)) {
      LOG.log(Level.FINE, "Application.user initialized with \"" + user + "\"");
    }
    registerApplication();
    config = createConfig();
    ActionRunner.setColor(getConfig().getTertiaryColor());
    // Integer.parseInt throws NumberFormatException if the configured limit is missing or not a
    // whole number, which aborts construction.
    ActionRunner.setBatchLimit(Integer.parseInt(Config.getValue("user.autoopen.limit")));
    String prefix = getTitlePrefix();
    if (prefix != null) {
      UiConstants.APP_TITLE = prefix;
    }
    setIconImage(config.getLogoIcon().getImage());
    updateTitle(Messages.getString("mainscreen.ti"));
    // A packed throwaway frame gives the platform's border insets, and these are added so that the
    // content area, not the outer frame, gets the configured size. For example, 1200x800 with
    // insets of 30 at the top and 8 on the other sides gives 1216x838.
    JFrame tmp = new JFrame();
    tmp.pack();
    Insets insets = tmp.getInsets();
    Dimension size = new Dimension(UiConstants.getMainWindowSize());
    size.width += insets.left + insets.right;
    size.height += insets.top + insets.bottom;
    setSize(size);
    setMinimumSize(UiConstants.getDefaultWindowSize());
    // The window does not close by itself; MainWindowCloseListener handles the close request
    // instead.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    waitGlassPane = new OverlayPanel(UiConstants.TITLE_BOLD_FONT);
    setGlassPane(waitGlassPane);
    addWindowCloseListener();
    addComponentListener(new WindowSizeEnforcer(this));
    UnitConverter.configure(Initializer.getModelProvider(), Initializer.getFontProvider());
  }

  /**
   * Hides the window, unregisters the instance, runs the actions queued by
   * runAfterPerspectiveClose(Runnable), and stops the lock monitor.
   */
  public static void hideMainFrame() {
    getMainFrame().setVisible(false);
    instance = null;
    List<Runnable> actions;
    // The actions are copied and cleared under the lock but run outside it, so an action that
    // registers another one does not change the list being iterated; the new action waits for the
    // next close.
    synchronized (perspectiveCloseActions) {
      actions = new ArrayList<>(perspectiveCloseActions);
      perspectiveCloseActions.clear();
    }
    actions.forEach(Runnable::run);
    // The window's lock monitor ends with it; the next window starts its own.
    if (dbLockThread != null) {
      dbLockThread.setRunning(false);
      dbLockThread = null;
    }
  }

  /**
   * Checks in order, and the first match wins: test mode, suppressed dialogs, then the database
   * name and title, the project display name and the current file name, each lowercased and
   * searched for the markers. The project is checked for the first marker only.
   */
  public static boolean isTrainingSystem() {
    if (Initializer.isTestMode()) {
      return true;
    }
    if (SwingHelpers.getSuppressDialogs()) {
      return true;
    }
    if (hasDatabase()) {
      String name = Messages.toLowerCaseLocale(getDatabase().getName());
      if (name.contains("schulung") || name.contains("manuellertest")) {
        return true;
      }
      name = Messages.toLowerCaseLocale(getDatabase().getTitle());
      if (name != null && (name.contains("schulung") || name.contains("manuellertest"))) {
        return true;
      }
    }
    if (hasProject()) {
      String name = Messages.toLowerCaseLocale(getProject().getDisplayName());
      if (name.contains("schulung")) {
        return true;
      }
    }
    if (getCurrentFile() != null) {
      String name = Messages.toLowerCaseLocale(getCurrentFile().getName());
      if (name.contains("schulung") || name.contains("manuellertest")) {
        return true;
      }
    }
    return false;
  }

  protected String getTitlePrefix() {
    return null;
  }

  public static void setWaitMessage(String message) {
    instance.showOverlayMessage(message);
  }

  /**
   * A null message hides the overlay and re-enables the frame; any other text shows the overlay
   * and disables input to the frame.
   */
  private void showOverlayMessage(String message) {
    waitGlassPane.setText(message);
    setGlassPane(waitGlassPane);
    waitGlassPane.setVisible(message != null);
    setEnabled(message == null);
  }

  public static void reportDbConnectionFailure() {
    if (instance != null) {
      instance.showDbConnectionError();
    }
  }

  private void showDbConnectionError() {
    // getAndIncrement returns the old value, so the first failure reads 0 and is shown as 1.
    int counter = failedConnections.getAndIncrement();
    if (waitGlassPane != null) {
      waitGlassPane.setText(
          HtmlTags.wrapHtml(
              "Datenbankverbindung weg, probiere es weiter...<br/> Fehlverbindungen: "
                  + (counter + 1)));
      // Only the first failure in a row installs and shows the overlay and disables the frame;
      // later failures only update the count in the text.
      if (counter == 0) {
        setGlassPane(waitGlassPane);
        waitGlassPane.setVisible(true);
        setEnabled(false);
      }
    }
  }

  public static void reportDbConnectionRestored() {
    if (instance != null) {
      instance.clearDbConnectionError();
    }
  }

  private void clearDbConnectionError() {
    failedConnections.set(0);
    if (waitGlassPane != null) {
      waitGlassPane.setText(null);
      waitGlassPane.setVisible(false);
    }
    // The frame is re-enabled even when there is no overlay.
    setEnabled(true);
  }

  protected abstract ToolbarTheme createConfig();

  /**
   * The order matters: perspectives must be loaded before the content pane adds them as cards, and
   * the first perspective can be shown only once its card exists.
   */
  public void start() {
    loadPerspectives();
    setupContentPane();
    openPerspective(createFirstPerspective(), false, null);
    ParamGroup2.findOrphanKeys();
    TlsConnectionHelper.addKeyStore(
        TlsConnectionHelper.loadKeyStoreFile(
            ServerSettings.serverSslKeyStore.getKeyFile((TextStore) Evaluation.getStorage()),
            true));
    initialized = true;
  }

  public abstract void openDatabase(Evaluation db);

  /**
   * Synchronized so that concurrent callers never start two monitor threads; it does nothing until
   * setDbLockEnabled(true) has been called. An existing monitor is only pointed at the current
   * project.
   */
  public static synchronized void ensureDbLockThread() {
    if (!dbLockEnabled) {
      return;
    }
    if (dbLockThread == null) {
      dbLockThread = new LockMonitorThread(getProject(), false);
      dbLockThread.setRunning(true);
      Thread thread = new Thread(dbLockThread, "DBLockThread");
      thread.setPriority(Thread.MAX_PRIORITY);
      thread.start();
    } else {
      dbLockThread.setArea(getProject());
    }
  }

  static JCheckBoxMenuItem createProgressDebugItem() {
    JCheckBoxMenuItem progressDebugItem = new JCheckBoxMenuItem("Progressbar Debugging");
    progressDebugItem.addActionListener(e -> ProgressMessage.setDebugging(progressDebugItem.getState()));
    return progressDebugItem;
  }

  protected abstract void loadPerspectives();

  protected JMenu createHelpMenu() {
    JMenu about = ComponentFactory.createMenu("Hilfe");
    AboutDialog aboutAction = getAboutProduct();
    // The About entry goes into the menu only when there is an about dialog and the platform's
    // about handler could not be installed.
    if (aboutAction != null && !DesktopIntegration.installAboutHandler(aboutAction)) {
      about.add(new MenuAction("Über " + aboutAction.getMessage(), aboutAction));
    }
    if (ChangelogLoadTask.hasPreviousVersion()) {
      about.add(new MenuAction("Änderungsverzeichnis", new ChangelogLoadTask()));
    }
    about.add(createNewVersionAction());
    about.add(new MenuAction("Leitfäden", getGuideAction()));
    about.add(new JSeparator(SwingConstants.HORIZONTAL));
    about.add(
        new MenuAction("Kundenbereich", new OpenInBrowserAction("https://vendor-portal.example/kundenbereich")));
    about.add(
        new MenuAction("Webforum", new OpenInBrowserAction("https://vendor-site.example/treffpunkt/")));
    about.add(new MenuAction("Anfrage-System", new OpenInBrowserAction("https://vendor-site.example/anfragen")));
    about.add(new MenuAction("Webinare", new OpenInBrowserAction("https://vendor-portal.example/webinare")));
    about.add(
        new MenuAction("Schulungen", new OpenInBrowserAction("https://vendor-portal.example/schulungen")));
    about.add(
        new MenuAction(
            "Videotipps",
            new OpenInBrowserAction("https://vendor-portal.example/Treffpunkt-Videotipps")));
    about.add(new JSeparator(SwingConstants.HORIZONTAL));
    about.add(new MenuAction("Fehlerverlauf", new ErrorHistoryDialog()));
    return about;
  }

  @Nullable
  protected AboutDialog getAboutProduct() {
    return null;
  }

  protected abstract List<AbstractTilePanel> createMainPerspectives();

  /**
   * Synchronized lazy build. The subclass list passes through the registered extensions for the
   * MAIN screen type, and the result is cached for all later calls; the subord and special getters
   * below follow the same pattern.
   */
  public synchronized List<AbstractTilePanel> getMainPerspectives() {
    if (mainPerspectives == null) {
      mainPerspectives =
          Initializer.getExtensions()
              .applyExtensions(getClass(), ScreenType.MAIN, createMainPerspectives());
    }
    return mainPerspectives;
  }

  protected abstract List<AbstractTilePanel> createSubordPerspectives();

  public synchronized List<AbstractTilePanel> getSubordPerspectives() {
    if (subordPerspectives == null) {
      subordPerspectives =
          Initializer.getExtensions()
              .applyExtensions(getClass(), ScreenType.SUBORD, createSubordPerspectives());
    }
    return subordPerspectives;
  }

  protected abstract List<AbstractTilePanel> createSpecialPerspectives();

  public synchronized List<AbstractTilePanel> getSpecialPerspectives() {
    if (specialPerspectives == null) {
      specialPerspectives =
          Initializer.getExtensions()
              .applyExtensions(getClass(), ScreenType.SPECIAL, createSpecialPerspectives());
    }
    return specialPerspectives;
  }

  protected abstract MainScreenContent createFirstPerspective();

  protected Evaluation getDefaultDatabase() {
    return null;
  }

  protected Area2 getDefaultProject() {
    return null;
  }

  protected void addWindowCloseListener() {
    addWindowListener(new MainWindowCloseListener(this));
  }

  private void registerApplication() {
    if (instance != null) {
      throw new RuntimeException("Fatal error: can only have one Application per VM");
    }
    instance = this;
    SourceFile.NotificationSettings.setApplication(instance);
  }

  public ActionTask createHelpAction(List<AbstractTilePanel> subordPerspectives) {
    return new HelpPerspectiveAction(this, subordPerspectives);
  }

  public ActionTask getGuideAction() {
    return createHelpAction(subordPerspectives);
  }

  /**
   * Switches to target. It may defer the switch until the current perspective's close action
   * finishes, and it queues afterAction at a point that depends on the path taken.
   */
  public void openPerspective(MainScreenPage target, boolean changed, ActionTask afterAction) {
    String errorMessage = target.getSubtitle();
    // A non-null subtitle means the target cannot be opened. The text is shown as an error unless
    // it equals the silent sentinel, and if nothing is active yet, the default perspective is
    // opened instead.
    if (errorMessage != null) {
      if (!Messages.equalsCollated(errorMessage, "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER")) {
        ComponentFactory.showErrorDialog(errorMessage);
      }
      if (activePerspective == null) {
        openDefaultPerspective(false, afterAction);
      }
      return;
    }
    // When nothing is active yet, afterAction is queued before target is activated below. When
    // target is already active, the method only queues afterAction.
    if (activePerspective == target || activePerspective == null) {
      if (afterAction != null) {
        ActionRunner.enqueueAction(afterAction);
      }
      if (activePerspective == target) {
        return;
      }
    }
    if (activePerspective != null) {
      // An active perspective with a close action delays the switch: activation and afterAction
      // run from that action's finished listener. Without a close action, the perspective is
      // refreshed (onSelectionChanged if changed, otherwise reload) and the switch happens at
      // once.
      if (activePerspective.isActive()) {
        ActionTask closeAction = activePerspective.createAction();
        if (closeAction != null) {
          closeAction.addVolatileFinishedListener(
              () -> {
                activatePerspective(target);
                if (afterAction != null) {
                  ActionRunner.enqueueAction(afterAction);
                }
              });
          ActionRunner.enqueueAction(closeAction);
          return;
        } else {
          if (changed) {
            activePerspective.onSelectionChanged();
          } else {
            activePerspective.reload();
          }
          if (afterAction != null) {
            ActionRunner.enqueueAction(afterAction);
          }
        }
      } else {
        // If the current perspective reports itself inactive, no switch happens and only an info
        // message is posted.
        MessageBus.info(Messages.getString("mainscreen.in.current.persp.not.changed"));
        return;
      }
    }
    activatePerspective(target);
  }

  private void activatePerspective(MainScreenPage currentPerspective) {
    activePerspective = currentPerspective;
    // The heading must match the key its card was added under; otherwise CardLayout.show finds no
    // card and the view stays the same.
    cardLayout.show(contentPanel, currentPerspective.getHeading());
    onPerspectiveShown();
    updateTitle(currentPerspective.getShortTitle());
    currentPerspective.refresh();
    repaint();
  }

  private void buildPerspectiveLayout() {
    // The first perspective's view becomes a card under its heading, followed by the main, subord
    // and special panels in that order.
    MainScreenContent first = createFirstPerspective();
    contentPanel.add(first.getView(), first.getHeading());
    addPerspectivePanels(getMainPerspectives());
    addPerspectivePanels(getSubordPerspectives());
    addPerspectivePanels(getSpecialPerspectives());
  }

  /**
   * Null entries are skipped; each other panel is added as a card under its heading and then
   * rebuilt.
   */
  private void addPerspectivePanels(List<AbstractTilePanel> perspectives) {
    for (final AbstractTilePanel p : perspectives) {
      if (p != null) {
        contentPanel.add(p, p.getHeading());
        p.rebuild();
      }
    }
  }

  private JComponent createContentPanel() {
    // The field must be assigned before buildPerspectiveLayout runs, because adding the cards uses
    // it.
    contentPanel = new JPanel();
    contentPanel.setLayout(cardLayout);
    contentPanel.setBackground(Color.WHITE);
    buildPerspectiveLayout();
    return contentPanel;
  }

  private void setupContentPane() {
    Container topLevel = getContentPane();
    topLevel.setLayout(new BorderLayout());
    topLevel.add(createContentPanel(), BorderLayout.CENTER);
  }

  public static boolean isDefaultProject() {
    return hasProject() && getProject().equals(Area2.getRoot());
  }

  public static boolean hasDatabase() {
    // && binds tighter than ||, so this is true either when an instance has a non-null default or
    // when an override is set, even with no instance at all.
    return instance != null && instance.getDefaultDatabase() != null || overrideDatabase != null;
  }

  public static boolean hasProject() {
    return instance != null && instance.getDefaultProject() != null || overrideProject != null;
  }

  /**
   * Overrides win over the application's defaults. Unlike hasDatabase, this throws a
   * NullPointerException when neither an override nor an instance exists, and throws
   * UnsupportedEvaluationException when the default is null. getScanDirectories and getProject
   * follow the same pattern.
   */
  public static Evaluation getDatabase() {
    if (overrideDatabase != null) {
      return overrideDatabase;
    }
    Evaluation db = instance.getDefaultDatabase();
    if (db == null) {
      throw new UnsupportedEvaluationException();
    } else {
      return db;
    }
  }

  /**
   * The base getDefaultHli returns null, so without an override or a subclass that supplies
   * folders, this always throws.
   */
  public static ScanDirectories getScanDirectories() {
    if (overrideHli != null) {
      return overrideHli;
    }
    ScanDirectories p = instance.getDefaultHli();
    if (p == null) {
      throw new UnsupportedPaperControlException();
    } else {
      return p;
    }
  }

  /**
   * The scanned pages' data of the running application, the same folders that
   * getScanDirectories returns.
   */
  public static RecoData getRecoData() {
    return getScanDirectories();
  }

  /**
   * Same as {@link #getRecoData()}: the store the recognition reads its pages from.
   */
  public static RecoData getPageStore() {
    return getScanDirectories();
  }

  /**
   * Same as {@link #getScanDirectories()}: the scan folders, whose input folder a preprocessing
   * run sets.
   */
  public static ScanDirectories getScanSettings() {
    return getScanDirectories();
  }

  /**
   * Same as {@link #getScanDirectories()}: the scan folders, which find the images of the pages.
   */
  public static ScanDirectories getFileIndex() {
    return getScanDirectories();
  }

  /**
   * Same as {@link #getScanDirectories()}: the scan folders, which find the recognition files of
   * the images.
   */
  public static ScanDirectories getRecoResolver() {
    return getScanDirectories();
  }

  /**
   * Same as {@link #getScanDirectories()}: the scan folders, one per processing stage.
   */
  public static ScanDirectories getDirectories() {
    return getScanDirectories();
  }

  /**
   * Same as {@link #getScanDirectories()}: the scan folders, one per processing stage.
   */
  public static ScanDirectories getFileHolder() {
    return getScanDirectories();
  }

  /**
   * Same as {@link #getScanDirectories()}: the scan folders, which load the pages of a stage.
   */
  public static ScanDirectories getScanStore() {
    return getScanDirectories();
  }

  /**
   * Same as {@link #getScanDirectories()}: the scan folders, which count the pages per stage.
   */
  public static ScanDirectories getProcessingStatus() {
    return getScanDirectories();
  }

  /**
   * The folder of a processing stage in the scan folders of the running application.
   */
  public File getDirectory(ProcessingStage stage) {
    return getScanDirectories().getDir(stage);
  }

  /**
   * Same as {@link #getDirectory(ProcessingStage)}: the folder that holds the pages in that stage.
   */
  public File getStatusDirectory(ProcessingStage stage) {
    return getDirectory(stage);
  }

  /**
   * Counts a page that moves from one processing stage to another.
   */
  public void changeStage(ProcessingStage from, ProcessingStage to) {
    getScanDirectories().moveCount(from, to);
  }

  /**
   * The scanned image of the given name, see {@link RecoData#findBackupFile(String)}; looked up in
   * the scan folders, so it needs no application window.
   */
  public static File findImageFile(String nameWithoutExtension) {
    return getScanDirectories().findBackupFile(nameWithoutExtension);
  }

  /**
   * The scanned image that belongs to a recognition file, see {@link RecoData#findImageFor(File)}.
   */
  public File findImageFile(File recFile) {
    return getScanDirectories().findImageFor(recFile);
  }

  /**
   * Same as {@link #findImageFile(File)}.
   */
  public File resolveImageFile(File recFile) {
    return findImageFile(recFile);
  }

  /**
   * The database of the running application, the same one that getDatabase returns.
   */
  public static Evaluation getCurrentDatabase() {
    return getDatabase();
  }

  /**
   * The base getDefaultProject returns null, so this throws unless a subclass or an override
   * supplies a project.
   */
  public static Area2 getProject() {
    if (overrideProject != null) {
      return overrideProject;
    }
    Area2 p = instance.getDefaultProject();
    if (p == null) {
      throw new UnsupportedAreaException();
    } else {
      return p;
    }
  }

  /**
   * Returns null when no application is registered; showMessage turns that into the user id -1.
   */
  public static User getUser() {
    if (instance == null) {
      return null;
    } else {
      return instance.user;
    }
  }

  public static User getCurrentUser() {
    return getUser();
  }

  /**
   * The perspective shown now; throws if no application is registered.
   */
  public static MainScreenPage getActiveView() {
    return instance.activePerspective;
  }

  /**
   * The callbacks of the perspective shown now, so a job can have it reload.
   */
  public static ViewCallbacks getViewCallbacks() {
    // The active MainScreenPage serves as the callbacks, so this is null while no perspective is
    // active.
    return getActiveView();
  }

  void updateTitle(String sub) {
    setTitle(getTitleBase() + sub);
  }

  /**
   * For example, with the title "X" in test mode the result is "X - " + the sandbox text + " - ",
   * and updateTitle appends the subtitle to that.
   */
  protected String getTitleBase() {
    StringBuilder title = new StringBuilder();
    title.append(UiConstants.APP_TITLE);
    if (Initializer.isTestMode()) {
      title.append(" - ");
      title.append(Messages.getString("mainscreen.wt.sandbox"));
    }
    title.append(" - ");
    return title.toString();
  }

  public static boolean allowsExit() {
    return instance.allowsExitHook();
  }

  public static File getCurrentFile() {
    if (instance == null) {
      return null;
    }
    return instance.getFile2();
  }

  /**
   * Acts only when the active perspective reports itself active: its close action is queued, or it
   * is reloaded if it has none. onBeforeAction is called right away, without waiting for the
   * queued close action.
   */
  public static void runAfterPerspectiveClose(QuestionnaireStorageType questionnaireStorageType) {
    if (instance == null) {
      return;
    }
    if (instance.activePerspective.isActive()) {
      ActionTask closeAction = instance.activePerspective.createAction();
      if (closeAction == null) {
        instance.activePerspective.reload();
      } else {
        ActionRunner.enqueueAction(closeAction);
      }
      instance.onBeforeAction(questionnaireStorageType);
    }
  }

  /**
   * Runs the action once, when the window is closed (hideMainFrame); its views stay in use while
   * the user switches between its perspectives.
   */
  public static void runAfterPerspectiveClose(Runnable action) {
    synchronized (perspectiveCloseActions) {
      perspectiveCloseActions.add(action);
    }
  }

  public void onBeforeAction(QuestionnaireStorageType questionnaireStorageType) {}

  boolean allowsExitHook() {
    return false;
  }

  /**
   * Before an instance exists or after hideMainFrame, this returns a frame from ComponentFactory,
   * so callers always get a frame to use as a parent.
   */
  public static JFrame getMainFrame() {
    if (instance == null) {
      return ComponentFactory.createFrame();
    }
    return instance;
  }

  protected final void refreshPerspectives() {
    ActionRunner.enqueueAction(createRefreshAction());
  }

  private ActionTask createRefreshAction() {
    return new RefreshUiAction(this);
  }

  protected String getResetPerspectivesTitle() {
    return Messages.getString("mainscreen.ti.reset.perspectives");
  }

  JMenu createAccountMenu() {
    return buildAccountMenu(true);
  }

  /**
   * The password entry appears only for a logged-in user who does not use LDAP. The properties
   * dialog's submit refreshes the labels of every perspective (rpUpdate false).
   */
  JMenu buildAccountMenu(boolean includeProps) {
    JMenu accountMenu = ComponentFactory.createMenu("Konto");
    User u = getUser();
    if (u != null && !u.usesLdap()) {
      accountMenu.add(new MenuAction("Passwort ändern", new ChangePasswordDialog(u)));
    }
    if (includeProps) {
      ChangeUserPropertiesDialog action = new ChangeUserPropertiesDialog();
      action.setSubmitListener(() -> refreshPerspectiveComponents(false));
      accountMenu.add(new MenuAction("Eigenschaften", action));
    }
    return accountMenu;
  }

  public static void showMessage(int userInteractionType) {
    showMessage(userInteractionType, null, null);
  }

  public static void showMessage(
      int userInteractionType, String dialogTitle, String userMessage) {
    // A missing user becomes id -1, which makes doShowMessage skip the audit entry and the lock
    // cleanup.
    User user = getUser();
    showUserMessage(
        userInteractionType, user == null ? -1 : user.getUserId(), dialogTitle, userMessage);
  }

  public static ActionTask createDelayedAction(boolean allowEmail) {
    return new QuitProgramAction(allowEmail);
  }

  public static void showUserMessage(int exitCode, int id) {
    showUserMessage(exitCode, id, null, null);
  }

  /**
   * Synchronized together with the closing flag, so only the first request starts a shutdown. The
   * first argument is passed on as the interaction type of the ShutdownAction.
   */
  public static synchronized void showUserMessage(
      int exitCode, int id, String dialogTitle, String userMessage) {
    if (closing) {
      return;
    }
    if (instance != null && instance.activePerspective != null) {
      // An active perspective with a close action delays the shutdown until that action finishes.
      // An inactive perspective drops the request, and it is not retried.
      if (instance.activePerspective.isActive()) {
        ActionTask closeAction = instance.activePerspective.createAction();
        if (closeAction != null) {
          closeAction.addVolatileFinishedListener(() -> doShowMessage(exitCode, id, dialogTitle, userMessage));
          ActionRunner.enqueueAction(closeAction);
          return;
        } else {
          instance.activePerspective.onSelectionChanged();
        }
      } else {
        return;
      }
    }
    doShowMessage(exitCode, id, dialogTitle, userMessage);
  }

  private static void doShowMessage(
      int userInteractionType, int id, String dialogTitle, String userMessage) {
    // Set first, so any showUserMessage arriving during the steps below is ignored.
    closing = true;
    Initializer.releaseConfiguration();
    // Auditing and removing this client's locks need a real user id and an enabled DBMS
    // configuration.
    if (id != -1 && Initializer.hasDbmsConfig() && Initializer.getDbmsConfig().isEnabled()) {
      if (AuditLog.isLogged(AuditEventType.CLOSE_EVAL)) {
        // hasDatabase and hasProject are checked first because getDatabase and getProject throw
        // when nothing is configured.
        if (hasDatabase() && getDatabase() != null && hasProject() && getProject() != null) {
          AuditLog.logEventWithContext(
              AuditEventType.CLOSE_EVAL,
              User.getById(id),
              getProject(),
              getDatabase(),
              "");
        }
      }
      if (dbLockEnabled) {
        LockDao.deleteClientLocks(id, Initializer.getClientId());
      }
    }
    for (ApplicationExitListener closeListener : closeListeners) {
      closeListener.applicationExit();
    }
    closeListeners.clear();
    CloseDatabaseAction closeDatabaseAction = null;
    if (Initializer.hasDbmsConfig() && Initializer.getDbmsConfig().isEnabled()) {
      SqlDialect dm = Initializer.getDbmsSettings();
      closeDatabaseAction = new CloseDatabaseAction(dm);
    }
    ShutdownAction shutdownAction = new ShutdownAction(userMessage, dialogTitle, userInteractionType);
    // With an enabled DBMS, the shutdown is queued from the close-database action's finished
    // listener, so the database closes before the program shuts down.
    if (closeDatabaseAction != null) {
      closeDatabaseAction.setFinishedListener(() -> ActionRunner.enqueueAction(shutdownAction));
      ActionRunner.enqueueAction(closeDatabaseAction);
    } else {
      ActionRunner.enqueueAction(shutdownAction);
    }
  }

  public static void openDefaultPerspective(boolean changed) {
    instance.openPerspective(instance.createFirstPerspective(), changed, null);
  }

  public static void openDefaultPerspective(boolean changed, ActionTask afterAction) {
    instance.openPerspective(instance.createFirstPerspective(), changed, afterAction);
  }

  /**
   * The registered application, or null before one is constructed or after hideMainFrame.
   */
  public static Application getInstance() {
    return instance;
  }

  public static Application getInitializedApplication() {
    if (initialized) {
      return instance;
    }
    return null;
  }

  /**
   * Headings and separators appear only when more than one group is shown. The default perspective
   * gets '0', the main perspectives '1' onward, and the subord group continues from the next key.
   * For example, three main perspectives take 1–3 and subord starts at 4. Special items get no
   * accelerator because their modifiers are -1.
   */
  public final JMenu createPerspectiveMenu() {
    JMenu perspectivesMenu = ComponentFactory.createMenu(Messages.getString("mainscreen.mt.perspectives"));
    int i = 0;
    char key = '1';
    List<AbstractTilePanel> main = getMainPerspectives();
    List<AbstractTilePanel> subord = getSubordPerspectives();
    List<AbstractTilePanel> special = getSpecialPerspectives();
    boolean subordEmpty = subord.isEmpty();
    boolean specialEmpty = special.isEmpty();
    if (!main.isEmpty()) {
      i++;
      // The main heading appears only when another group follows. The subord and special headings
      // appear only after an earlier group, which is why i counts the groups already shown.
      if (!subordEmpty || !specialEmpty) {
        addDisabledItem(perspectivesMenu, getMainPerspectivesTitle());
      }
      MenuAction defaultAction =
          createPerspectiveItem(createFirstPerspective(), '0', SwingHelpers.scaleFactor, null);
      perspectivesMenu.add(defaultAction);
      key = addPerspectiveItems(perspectivesMenu, main, key, SwingHelpers.scaleFactor, getPerspectiveNamer());
    }
    if (!subordEmpty) {
      if (i > 0) {
        perspectivesMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        addDisabledItem(perspectivesMenu, getSubordPerspectivesTitle());
      }
      i++;
      addPerspectiveItems(perspectivesMenu, subord, key, SwingHelpers.scaleFactor, null);
    }
    if (!specialEmpty) {
      if (i > 0) {
        perspectivesMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
        addDisabledItem(perspectivesMenu, getSpecialPerspectivesTitle());
      }
      addPerspectiveItems(perspectivesMenu, special, '0', -1, null);
    }
    return perspectivesMenu;
  }

  Function<MainScreenPage, String> getPerspectiveNamer() {
    return null;
  }

  private static void addDisabledItem(JMenu menu, String key) {
    JMenuItem subheading = new JMenuItem(key);
    subheading.setEnabled(false);
    menu.add(subheading);
  }

  /**
   * Returns the next unused key, so the next group continues the numbering. Null entries are
   * skipped and use up no key.
   */
  private char addPerspectiveItems(
      JMenu menu, List<AbstractTilePanel> perspectives, char key, int modifiers, Function<MainScreenPage, String> namer) {
    for (AbstractTilePanel p : perspectives) {
      if (p == null) {
        continue;
      }
      MenuAction item = createPerspectiveItem(p, key, modifiers, namer);
      TextFieldHolder sidebar = p.getSidebar();
      // The sidebar, if the panel has one, receives the same menu item as its text field.
      if (sidebar != null) {
        sidebar.setTextField(item);
      }
      key++;
      menu.add(item);
    }
    return key;
  }

  private MenuAction createPerspectiveItem(
      final MainScreenPage perspectivePanel, char key, int modifiers, Function<MainScreenPage, String> namer) {
    if (namer == null) {
      // Without a namer, the perspective's short title becomes the item text.
      namer = MainScreenPage::getShortTitle;
    }
    MenuAction result =
        new MenuAction<>(
            namer.apply(perspectivePanel),
            event -> openPerspective(perspectivePanel, false, null));
    // Only the digits 0–9 get an accelerator. Keys past '9' such as ':' have numeric value -1, and
    // letters have values of 10 or more, so neither gets one.
    int k = Character.getNumericValue(key);
    if (modifiers != -1 && k >= 0 && k < 10) {
      result.setAccelerator(KeyStroke.getKeyStroke(key, modifiers));
    }
    return result;
  }

  public static ToolbarPosition getMenuProvider() {
    return instance.createMenuProvider();
  }

  public abstract ToolbarPosition createMenuProvider();

  /**
   * The base implementation always throws, so setDatabase works only with a subclass that
   * overrides this.
   */
  protected void onDatabaseChanged(Evaluation db) {
    throw new UnsupportedEvaluationException();
  }

  public static void setDatabase(Evaluation db) {
    instance.onDatabaseChanged(db);
  }

  public static void refreshAll() {
    refreshAll(true);
  }

  public static void refreshAll(boolean rpUpdate) {
    if (instance != null) {
      instance.refreshPerspectiveComponents(rpUpdate);
    }
  }

  /**
   * Runs later on the event thread. rpUpdate true updates only the active perspective's labels;
   * false updates every non-null perspective in all three groups and then initialises and updates
   * the first perspective.
   */
  void refreshPerspectiveComponents(boolean rpUpdate) {
    EventQueue.invokeLater(
        () -> {
          if (rpUpdate) {
            if (activePerspective != null) {
              activePerspective.updateLabels();
            }
          } else {
            getMainPerspectives().stream().filter(Objects::nonNull).forEach(MainScreenPage::updateLabels);
            getSubordPerspectives().stream().filter(Objects::nonNull).forEach(MainScreenPage::updateLabels);
            getSpecialPerspectives().stream().filter(Objects::nonNull).forEach(MainScreenPage::updateLabels);
            createFirstPerspective().init();
            createFirstPerspective().updateLabels();
          }
        });
  }

  public static void refreshViews() {
    refreshAll();
  }

  /**
   * Updates every perspective and reinitialises the first one, as after the data behind them was
   * reset.
   */
  void resetUserInterface() {
    refreshPerspectiveComponents(false);
  }

  /**
   * true marks that a change happened on some document; false clears that mark.
   */
  public static void setChanged(boolean changed) {
    if (changed) {
      Main.markDocumentModified();
    } else {
      Main.setGlobalValue(Main.changeHappenedKey, null);
    }
  }

  public static void addCloseListener(ApplicationExitListener listener) {
    closeListeners.add(listener);
  }

  public abstract ActivatableView createNavigationModel();

  public static ActivatableView getNavigationModel() {
    return instance.createNavigationModel();
  }

  public String getMainPerspectivesTitle() {
    return Messages.getString("mainscreen.main.perspectives");
  }

  public String getSubordPerspectivesTitle() {
    return Messages.getString("mainscreen.subord.perspectives");
  }

  private String getSpecialPerspectivesTitle() {
    return Messages.getString("mainscreen.special.perspectives");
  }

  void onPerspectiveShown() {}

  public ScanDirectories getDefaultHli() {
    return null;
  }

  /**
   * Without an instance, each call returns a new default theme, not a shared one.
   */
  public static ToolbarTheme getConfig() {
    if (instance == null) {
      return new ZensusLogo();
    } else {
      return instance.config;
    }
  }

  public static ToolbarTheme getTheme() {
    return getConfig();
  }

  public static boolean isHeadless() {
    return GraphicsEnvironment.isHeadless();
  }

  public static boolean isInitialized() {
    return initialized;
  }

  @Override
  public void refresh() {
    // Uses the registered instance, not necessarily this object.
    instance.refreshPerspectives();
  }

  public static void setDbLockEnabled(boolean b) {
    dbLockEnabled = b;
  }

  public boolean canOpenPerspective() {
    return true;
  }

  public boolean canRefresh() {
    return true;
  }

  /**
   * Delegates to canOpenPerspective on the instance, and canEdit below delegates to canRefresh.
   */
  public static boolean canClose() {
    return instance.canOpenPerspective();
  }

  public static boolean canEdit() {
    return instance.canRefresh();
  }

  public static boolean canExit() {
    // True when no application is registered, so exit is allowed before start-up and after
    // hideMainFrame.
    return instance == null || instance.isExitAllowed();
  }

  public boolean isExitAllowed() {
    return true;
  }

  public File getFile2() {
    return null;
  }

  protected abstract File getManualFile();

  /**
   * Prefers an existing manual file. Otherwise it exports the manual document, if
   * getManualDocument supplies one, and it returns null when neither exists. When dialogs are
   * suppressed, the caption notes the source, and F1 opens the manual.
   */
  protected MenuAction<Object> createManualAction() {
    String caption = Messages.getString("mainscreen.main.manual");
    OpenFileAction fa = null;
    File file = getManualFile();
    if (file != null && file.exists()) {
      fa = new OpenFileAction(this, file);
    }
    MenuAction openManual = null;
    if (fa != null) {
      if (SwingHelpers.getSuppressDialogs()) {
        caption += " " + Messages.getString("mainscreen.main.manual.local");
      }
      openManual = new MenuAction<>(caption, fa);
    } else {
      DocumentEntry manual = getManualDocument();
      DocumentExportDialog exportAction = null;
      if (manual != null) {
        exportAction = new DocumentExportDialog<>(new ExportFileTask("Handbuch"));
        exportAction.setDocument(manual);
      }
      if (exportAction != null) {
        if (SwingHelpers.getSuppressDialogs()) {
          caption += " " + Messages.getString("mainscreen.main.manual.fromdb");
        }
        openManual = new MenuAction<>(caption, exportAction);
      }
    }
    if (openManual != null) {
      openManual.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    }
    return openManual;
  }

  protected DocumentEntry getManualDocument() {
    return null;
  }

  public static boolean isAvailable() {
    return instance != null && instance.isAvailableHook();
  }

  protected boolean isAvailableHook() {
    return false;
  }

  /**
   * The base findProjectInfo returns null, so this throws unless a subclass finds project info.
   */
  public static DialogHost getProjectInfo(Area2 project) {
    DialogHost projectInfo = instance.findProjectInfo(project);
    if (projectInfo == null) {
      throw new UnsupportedEvaluationCreationException();
    }
    return projectInfo;
  }

  protected DialogHost findProjectInfo(Area2 project) {
    return null;
  }

  /**
   * Managers, and calls made with no instance, get the root area; other users get the top-level
   * area of the current project.
   */
  public static Area2 getCurrentProject() {
    if (instance == null || getUser().isManager()) {
      return Area2.getRoot();
    }
    return getProject().getTopLevel();
  }

  /**
   * The area whose projects the project management lists, with those of its sub-areas: the
   * user's own top area, as for the project archive, see {@link #getCurrentProject()}.
   */
  public static Area2 getSpecialProjectsRoot() {
    return getCurrentProject();
  }

  protected void onStartup() {}

  public static boolean isMainFrameVisible() {
    return instance != null && instance.isVisible();
  }

  @Override
  public void accept(ProgressPanel progressPanel) {
    savedGlassPane = getGlassPane();
    setGlassPane(progressPanel);
  }

  @Override
  public void run() {
    Component glassPane = getMainFrame().getGlassPane();
    if (glassPane != null) {
      glassPane.setVisible(false);
    }
    if (savedGlassPane != null) {
      setGlassPane(savedGlassPane);
    }
    getRootPane().invalidate();
    getRootPane().repaint();
  }

  public static boolean isSpecialModeActive() {
    return instance != null && instance.isSpecialMode();
  }

  protected boolean isSpecialMode() {
    return false;
  }

  /**
   * Accepts only the five listed stages and throws for any other. With no instance, all five count
   * as enabled.
   */
  public static boolean isVerificationSupported(ProcessingStage stage) {
    if (stage != ProcessingStage.CROSSES_VERIFICATION
        && stage != ProcessingStage.NEED_CORRECTION
        && stage != ProcessingStage.DIGIT_VERIFICATION
        && stage != ProcessingStage.CHAR_VERIFICATION
        && stage != ProcessingStage.NEED_CLUSTER) {
      throw new IllegalArgumentException("Not supported: " + stage);
    }
    return instance == null || instance.isVerificationEnabled(stage);
  }

  public static boolean isStateEnabled(ProcessingStage stage) {
    return isVerificationSupported(stage);
  }

  protected boolean isVerificationEnabled(ProcessingStage stage) {
    // By default, digit and character verification are off, and the other three accepted stages
    // are on.
    return stage != ProcessingStage.DIGIT_VERIFICATION && stage != ProcessingStage.CHAR_VERIFICATION;
  }

  void setMenuBarInternal(JMenuBar menuBar1) {
    // On macOS, the bar becomes the desktop's default menu bar and is not attached to the frame.
    if (DesktopIntegration.isMac()) {
      Desktop desktop = Desktop.getDesktop();
      desktop.setDefaultMenuBar(menuBar1);
      return;
    }
    setJMenuBar(menuBar1);
  }

  MenuAction createImageLoaderAction() {
    return new MenuAction<>("ImageLoader-Ordner wählen", new OpenImageFolderListener(this));
  }

  MenuAction createNewVersionAction() {
    return new MenuAction<>(
        Messages.getString("generic.mi.new.in", ProductInfo.getProductTitle()),
        new OpenBrowserAction(this));
  }
}
