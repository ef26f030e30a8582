/*
 * Main application window that builds the menu bar and the tile page lists, and opens and switches
 * projects. Switching stores the new project, handles locks for assignable roles, activates the
 * project and reloads questionnaires, course settings and the catalog. A change to another project
 * is scheduled through the default perspective, while a change to the open one only refreshes the
 * views. Page lists are built on first request and then cached.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.Nullable;

public class MainWindow extends Application {

	private static final Logger log = Logger.getLogger(MainWindow.class.getName());

	/**
	 * Cached page lists, null until the matching create method first runs.
	 */
	protected List<AbstractTilePanel> primaryItems;
	protected List<AbstractTilePanel> secondaryItems;
	protected List<AbstractTilePanel> extraItems;
	/**
	 * Set when the primary list is built; registerApplication reads its calculation task.
	 */
	private ResponsePage homeItem;
	/**
	 * Currently open project, null until the first switch; SwitchProjectTask reads it directly.
	 */
	Evaluation project;
	private ScanDirectories stateHolder;
	/**
	 * Created once by createFirstPerspective; the data-refresh menu item also calls it.
	 */
	protected MainScreenContent navigator;

	public MainWindow(User user) {
		super(user);
	}


	@Override
	protected void addWindowCloseListener() {
		super.addWindowCloseListener();
		// Refreshes the active perspective's labels whenever the window is activated.
		addWindowListener(new MainWindowActivationListener(this));
	}

	@Override
	public void openDatabase(Evaluation db) {
		switchProject(db);
		afterProjectSwitch(db);
	}

	/**
	 * Needs project already set. Loads normal questionnaires, the area's generic ones, course
	 * settings and the catalog. The area's unpublished-evaluation courses are reloaded only when
	 * the previous project is null or in another area. The participant selection cache is cleared
	 * last.
	 */
	private void afterProjectSwitch(Evaluation lastProject) {
		project.loadQuestionnaires(QuestionnaireKind.NORMAL);
		project.getArea().getUnpublishedEvaluations().loadQuestionnaires(QuestionnaireKind.GENERIC);
		PaperSettings2.loadCourse(project);
		Area2 area = project.getArea();
		// Switching between two projects of the same area skips this reload; the first switch,
		// with no previous project, always does it.
		if (lastProject == null || !lastProject.getArea().equals(area)) {
			PaperSettings2.loadCourse(area.getUnpublishedEvaluations());
		}
		FragenkatalogQuestionCatalog.initForProject(project);
		ParticipantSelection.clearCache();
	}

	/**
	 * Replaces the open project and prepares it. For assignable roles,
	 * LockDao.deleteOtherAreaLocks runs for the new area's number and the DB lock thread is
	 * ensured before mail defaults are updated and the project is activated.
	 */
	void switchProject(Evaluation db) {
		// Kept so afterProjectSwitch can compare areas.
		Evaluation lastProject = project;
		project = db;
		User config = Application.getUser();
		if (config.getRole().isAssignable()) {
			LockDao.deleteOtherAreaLocks(config, Initializer.getClientId(), db.getArea().getNumber());
			Application.ensureDbLockThread();
		}
		MailTemplate.updateDefaults(project);
		project.setConnectionState(EvaluationState.RUN);
		project.activate();
		afterProjectSwitch(lastProject);
	}

	/**
	 * Does not switch at once; the switch runs as a task handed to openDefaultPerspective.
	 */
	private void scheduleProjectSwitch(Evaluation db) {
		openDefaultPerspective(false, new SwitchProjectTask(this, db));
	}

	@Override
	protected MainScreenContent createFirstPerspective() {
		if (navigator == null) {
			navigator = new MainScreen(this);
		}
		return navigator;
	}

	@Override
	protected File getManualFile() {
		File helpDir = new File(Stuff.getInstallDir(), "handbuch");
		return new File(helpDir, "QuestorPro.pdf");
	}

	/**
	 * Builds the menu bar in this order: file menu if it has items, account menu, perspective
	 * menu, expert menu only in debug mode, and help menu.
	 */
	@Override
	protected void loadPerspectives() {
		JMenu fileMenu = clearDbConnectionError();
		JMenu navigationMenu = createAccountMenu();
		menuBar = new JMenuBar();
		menuBar.setBorderPainted(false);
		if (fileMenu.getItemCount() > 0) {
			menuBar.add(fileMenu);
		}
		menuBar.add(navigationMenu);
		menuBar.add(createPerspectiveMenu());
		if (SwingHelpers.isDebugEnabled()) {
			menuBar.add(showDbConnectionError());
		}
		menuBar.add(createHelpMenu());
		setMenuBarInternal(menuBar);
	}

	@Override
	@Nullable
	protected AboutDialog getAboutProduct() {
		return new QuestorProAboutDialog();
	}

	/**
	 * Builds the expert menu of diagnostic and test actions.
	 */
	protected JMenu showDbConnectionError() {
		JMenu expertMenu = GuiFactory.createMenu("Expert");
		expertMenu.add(new MenuAction("Bewertungen löschen und Offline setzen", new ClearRatingsListener(this)));
		expertMenu.add(new MenuAction("DB-Statistics", new SqlStatsDialog()));
		expertMenu.add(new MenuAction("Clear DB-Stats", (event) -> Initializer.getDbmsConfig().clearStatistics()));
		expertMenu.add(new MenuAction("Garbage Collector", (event) -> MemoryUtil.collectGarbage()));
		expertMenu.add(new MenuAction("Internen Fehler verursachen", new InternalErrorListener3(this)));
		expertMenu.add(new MenuAction("Aktive Features", new ActiveFeaturesDialog()));
		expertMenu.add(new MenuAction("Die unendliche Aktion", new InfiniteAction()));
		expertMenu.add(createProgressDebugItem());
		expertMenu.add(new MenuAction("AbstractView initialization", (event) -> AbstractView.printInitTimes()));
		expertMenu.add(new MenuAction("Cheats", new QuestorCheatsDialog()));
		expertMenu.add(new MenuAction(Messages.getString("filedb.mi.sql"), new SqlAccessDialog())); //$NON-NLS-1$
		expertMenu.add(createImageLoaderAction());
		return expertMenu;
	}

	/**
	 * Builds the file menu. Preferences get an item only when no desktop preferences handler could
	 * be installed. Exit gets an item only off macOS, yet the same exit dialog is always installed
	 * as the quit handler.
	 */
	protected JMenu clearDbConnectionError() {
		JMenu fileMenu = GuiFactory.createMenu("Datei");
		PreferencesDialog preferences = buildPerspectiveLayout();
		MenuAction preferencesItem = new MenuAction("Einstellungen", preferences);
		if (! DesktopIntegration.installPreferencesHandler(preferences)) {
			fileMenu.add(preferencesItem);
		}
		// Besides the reload task, the item refreshes the main screen's labels; F5 triggers both.
		JMenuItem renewDb = new MenuAction("Daten aktualisieren", new ActionWrapper(new ReloadDataTask()));
		renewDb.addActionListener(event -> navigator.updateLabels());
		renewDb.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		fileMenu.add(renewDb);

		ExitDialog exitDialog = new ExitDialog();
		if (! DesktopIntegration.isMac()) {
			fileMenu.add(new MenuAction("Beenden", exitDialog));
		}
		DesktopIntegration.installQuitHandler(exitDialog);

		return fileMenu;
	}

	private PreferencesDialog buildPerspectiveLayout() {
		return new LocalPreferencesDialog();
	}

	/**
	 * Collects tasks: the questionnaire purge always, plus the home page's calculation task when
	 * one exists. homeItem is set only by createMainPerspectives, so before that the list holds
	 * just the purge task.
	 */
	public List<ActionTask> registerApplication() {
		List<ActionTask> result = new ArrayList<>();
		result.add(new PurgeQuestionnaireTask());
		if (homeItem != null) {
			ActionTask reg = homeItem.getCalculationTask();
			if (reg != null) {
				result.add(reg);
			}
		}
		return result;
	}

	@Override
	public List<AbstractTilePanel> createMainPerspectives() {
		if (primaryItems == null) {
			// Always ends with 13 entries: four fixed pages, two groups of three that are pages or
			// nulls depending on features, and three fixed pages. Callers must allow null entries.
			primaryItems = new ArrayList<>(13);
			homeItem = new ResponsePage();
			primaryItems.add(homeItem);
			primaryItems.add(new ParticipantPage2());
			primaryItems.add(new QuestionPerspectivePage());
			primaryItems.add(new PerspectivePage());
			if (Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES)) {
				primaryItems.add(new PrintQuestionnairesPage());
				primaryItems.add(new RecognizeQuestionnairesPage());
				primaryItems.add(new TranscriptionTabGroup());
			} else {
				// placeholders keep the positions of the following items
				primaryItems.add(null);
				primaryItems.add(null);
				primaryItems.add(null);
			}
			if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
				primaryItems.add(new OnlineSettingsPerspective());
				primaryItems.add(new OnlinePublishPerspective());
				primaryItems.add(new DataAccessPage());
			} else {
				primaryItems.add(null);
				primaryItems.add(null);
				primaryItems.add(null);
			}
			primaryItems.add(new AnalysisTabGroup());
			primaryItems.add(new RawDataPage());
			primaryItems.add(new ExportPerspective());
		}
		return primaryItems;
	}

	@Override
	public List<AbstractTilePanel> createSubordPerspectives() {
		// Built once. When the app-connector feature is allowed, the first call reads project, so
		// a project must be open by then.
		if (secondaryItems == null) {
			secondaryItems = new ArrayList<>();
			secondaryItems.add(new HelpPerspectivePage());
			if (!UnitConverter.getInstance().isEnabled()) {
				secondaryItems.add(new PdfFontsSettings());
			}
			secondaryItems.add(new ServerJobsSetB());
			secondaryItems.add(new EmailSettingsPage2());
			secondaryItems.add(new ProjectPerspective());
			// App publishing appears only with the feature and when participants are not anonymous
			// groups.
			if (Initializer.isFeatureAllowed(Feature.APP_CONNECTOR) && project.getParticipantType() != ParticipantType.ANONYMOUS_GROUPS) {
				secondaryItems.add(new AppPublishingTabGroup());
			}
		}
		return secondaryItems;
	}

	@Override
	public List<AbstractTilePanel> createSpecialPerspectives() {
		if (extraItems == null) {
			extraItems = new LinkedList<>();
		}
		return extraItems;
	}


	@Override
	public Evaluation getDefaultDatabase() {
		return project;
	}

	@Override
	public Area2 getDefaultProject() {
		if (project == null) {
			return null;
		}
		return project.getArea();
	}

	@Override
	protected void onDatabaseChanged(Evaluation changedDb) {
		// Another project is switched through the default perspective; the same project only
		// refreshes the views.
		if (changedDb.equals(project) == false) {
			scheduleProjectSwitch(changedDb);
		} else {
			refreshViews();
		}
	}

	@Override
	public ToolbarPosition createMenuProvider() {
		return ToolbarPosition.TOP;
	}

	@Override
	public ActivatableView createNavigationModel() {
		return new AccountProjectPanel();
	}

	@Override
	protected ToolbarTheme createConfig() {
		return new QuestorProTheme();
	}

	@Override
	boolean allowsExitHook() {
		return true;
	}

	@Override
	public ScanDirectories getDefaultHli() {
		if (stateHolder == null) {
			stateHolder = new ScanDirectories(false, new ScanInputDirSetting());
		}
		return stateHolder;
	}

	/**
	 * Whether a project is open, so that {@link Application#getDatabase()} has one to return.
	 */
	public static boolean isProjectLoaded() {
		return hasDatabase();
	}

	public static Person createPerson(Area2 area) {
		return Person.createDummy(area);
	}

	public static Category createCategory(Evaluation db) {
		return Category.getDummy(db);
	}

	public static CourseType findDummyCourseType(Evaluation db) {
		// Looks the dummy course type up by name and creates it on first use, so repeated calls
		// return the existing one.
		CourseType courseType = CourseType.findByName("dummy", db);
		if (courseType == null) {
			courseType = CourseType.create("dummy", db);
		}
		return courseType;
	}

	@Override
	protected ProjectTypeDialog findProjectInfo(Area2 area) {
		return new ProjectTypeDialog(area);
	}

	@Override
	protected boolean isVerificationEnabled(ProcessingStage stage) {
		// Every stage is verified except character verification, which also needs the
		// character-recognition feature.
		return stage != ProcessingStage.CHAR_VERIFICATION || Initializer.isFeatureAllowed(Feature.CHAR_RECO);
	}
}
