/*
 * Window for global coordination. openDatabase stores the evaluation and its area, and
 * getDefaultDatabase and getDefaultProject return null until it has run. loadPerspectives
 * assembles the menu bar from the file, account and perspective menus, an expert menu shown only
 * when SwingHelpers.getSuppressDialogs() is true, and the help menu. The page lists and the
 * sidebar are built lazily on first request and then cached in fields. Some pages are included
 * only when an Initializer feature flag is on at that first request.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class GlobalCoordinationApplication extends Application {
	private ColoredHeaderPage sideBar;
	/**
	 * Package-private so that AreaCoordinationApplication can fill this cache with its own pages;
	 * it is null until the first createMainPerspectives call.
	 */
	List<AbstractTilePanel> mainItems;
	private List<AbstractTilePanel> toolItems;
	/**
	 * Also package-private for the subclass; both this class and AreaCoordinationApplication only
	 * create it and leave it empty.
	 */
	List<AbstractTilePanel> otherItems;
	private Evaluation project;
	private Area2 projectInfo;

	GlobalCoordinationApplication(User user) {
		super(user);
	}

	protected String getTitlePrefix() {
		return "QuestorPro-Koordination";
	}

	/**
	 * Updates the mail template defaults from the evaluation, then caches the evaluation's area
	 * for getDefaultProject; calling it again replaces both values.
	 */
	public void openDatabase(Evaluation evaluation) {
		this.project = evaluation;
		MailTemplate.updateDefaults(evaluation);
		this.projectInfo = evaluation.getArea();
	}

	protected File getManualFile() {
		return new File(new File(Stuff.getBaseDirectory(), "handbuch"), "QuestorPro.pdf");
	}

	protected void loadPerspectives() {
		this.menuBar = new JMenuBar();
		this.menuBar.setBorderPainted(false);
		JMenu helpMenu = GuiFactory.createMenu(Messages.getString("generic.help", new Object[0]));
		QuestorProAboutDialog aboutDialog = new QuestorProAboutDialog();
		// The about entry goes into the help menu only when no native about handler could be
		// installed; otherwise the desktop's own about command opens the same dialog.
		if (!DesktopIntegration.installAboutHandler(aboutDialog)) {
			helpMenu.add(new MenuAction("Über QuestorPro", aboutDialog));
		}

		helpMenu.add(new MenuAction("Änderungsverzeichnis", new ChangelogLoadTask()));
		helpMenu.add(new MenuAction(String.format("Neues in %s", ProductInfo.getProductTitle()),
				new OpenInBrowserAction(ProductInfo.getNewsUrl())));
		helpMenu.add(new MenuAction("Leitfäden", this.getGuideAction()));
		helpMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
		helpMenu.add(new MenuAction("Kundenbereich", new OpenInBrowserAction("https://vendor.example/kundenbereich")));
		helpMenu.add(new MenuAction("Webforum", new OpenInBrowserAction("https://vendor-site.example/treffpunkt/")));
		helpMenu.add(new MenuAction("Anfrage-System", new OpenInBrowserAction("https://vendor-site.example/anfragen")));
		helpMenu.add(new MenuAction("Webinare", new OpenInBrowserAction("https://vendor.example/webinare")));
		helpMenu.add(new MenuAction("Schulungen", new OpenInBrowserAction("https://vendor.example/schulungen")));
		helpMenu.add(new MenuAction("Videotipps", new OpenInBrowserAction("https://vendor.example/Treffpunkt-Videotipps")));
		helpMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
		helpMenu.add(new MenuAction("Fehlerverlauf", new ErrorHistoryDialog()));
		// clearDbConnectionError builds the file menu with the preferences, reload and exit
		// entries.
		JMenu fileMenu = this.clearDbConnectionError();
		if (fileMenu.getItemCount() > 0) {
			this.menuBar.add(fileMenu);
		}

		this.menuBar.add(this.createAccountMenu());
		this.menuBar.add(this.createPerspectiveMenu());
		// The expert diagnostics menu is added only when SwingHelpers.getSuppressDialogs() is
		// true, and it sits between the perspective menu and the help menu.
		if (SwingHelpers.getSuppressDialogs()) {
			this.menuBar.add(this.showDbConnectionError());
		}

		if (helpMenu.getMenuComponentCount() > 0) {
			this.menuBar.add(helpMenu);
		}

		// From left to right the menus are: file, account, perspective, optional expert, help.
		this.setMenuBarInternal(this.menuBar);
	}

	/**
	 * Builds the expert menu of diagnostic entries: database statistics and their reset, active
	 * features, progress debugging, garbage collection, a deliberate internal error, view init
	 * times and SQL access.
	 */
	protected JMenu showDbConnectionError() {
		JMenu menu = GuiFactory.createMenu("Expert");
		menu.add(new MenuAction("DB-Statistics", new SqlStatsDialog()));
		menu.add(new MenuAction("Clear DB-Stats", (event) -> {
			Initializer.getDatabase().resetStatistics();
		}));
		menu.add(new MenuAction("Aktive Features", new ActiveFeaturesDialog()));
		menu.add(new MenuAction("Die unendliche Aktion", new InfiniteAction()));
		menu.add(this.createProgressDebugItem());
		menu.add(new MenuAction("Garbage Collector", (event) -> {
			// The reported figure is the change in free heap between before and after gc, so it is
			// only approximate.
			Runtime runtime = Runtime.getRuntime();
			long freeBefore = runtime.freeMemory();
			runtime.gc();
			MessageBus.info("Freed ~" + Stuff.formatGrouped(runtime.freeMemory() - freeBefore) + " bytes of memory.");
		}));
		menu.add(new MenuAction("Internen Fehler verursachen", (event) -> {
			// The execute method of InternalErrorAction3 throws IllegalArgumentException, so this
			// entry sends an exception through ActionRunner.
			ActionRunner.run(new InternalErrorAction3(this));
		}));
		menu.add(new MenuAction("AbstractView initialization", (event) -> {
			AbstractView.printInitTimes();
		}));
		// The export and import entries appear only when the TRANSFER_DB feature is enabled at the
		// moment the menu is built.
		if (Initializer.isEnabled(Feature.TRANSFER_DB)) {
			menu.add(new MenuAction("Datenbank in Datei exportiern", new ExportDatabaseDialog()));
			menu.add(new MenuAction("Datenbank aus Datei lesen", new ImportDatabaseDialog()));
		}

		menu.add(new MenuAction(Messages.getString("filedb.mi.sql", new Object[0]), new SqlAccessDialog()));
		return menu;
	}

	/**
	 * Builds the file menu. The preferences entry is added only when no native preferences handler
	 * can take the dialog.
	 */
	private JMenu clearDbConnectionError() {
		JMenu menu = GuiFactory.createMenu("Datei");
		PreferencesDialog preferencesDialog = new LocalPreferencesDialog();
		MenuAction preferencesItem = new MenuAction("Einstellungen", preferencesDialog);
		if (!DesktopIntegration.installPreferencesHandler(preferencesDialog)) {
			menu.add(preferencesItem);
		}

		// F5 reloads the data
		JMenuItem reloadItem = new MenuAction("Daten aktualisieren", new ActionWrapper(new ReloadDataTask()));
		reloadItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		menu.add(reloadItem);
		// One ExitDialog serves both the menu item and the native quit handler. On Mac the item is
		// left out, so the quit handler is the only exit route there.
		ExitDialog exitDialog = new ExitDialog();
		if (!DesktopIntegration.isMac()) {
			menu.add(new MenuAction("Beenden", exitDialog));
		}

		DesktopIntegration.installQuitHandler(exitDialog);
		return menu;
	}

	/**
	 * Builds the page list once and returns the cached list afterwards. ONLINE_PORTAL is checked
	 * only on that first call, so enabling the feature later does not add the online settings
	 * page.
	 */
	public List<AbstractTilePanel> createMainPerspectives() {
		if (this.mainItems == null) {
			this.mainItems = new ArrayList();
			this.mainItems.add(new ConfigurationAccessPage());
			this.mainItems.add(new ProjectsTabGroup());
			this.mainItems.add(new ServerJobsSetA());
			this.mainItems.add(new EmailSettingsPage2());
			if (Initializer.isEnabled(Feature.ONLINE_PORTAL)) {
				this.mainItems.add(new OnlineSettingsPageWithFonts());
			}

			this.mainItems.add(new AnalysisSettingsPage());
			this.mainItems.add(new ArchiveTabGroup());
			this.mainItems.add(new ErrorLogPage());
			this.mainItems.add(new FeaturesPage());
		}

		return this.mainItems;
	}

	/**
	 * Cached after the first call; the font settings page is added only while the font provider
	 * has no fonts of its own available.
	 */
	public List<AbstractTilePanel> createSubordPerspectives() {
		// The help page always comes first. APP_CONNECTOR, like the font check, is evaluated only
		// while the cache is still null.
		if (this.toolItems == null) {
			this.toolItems = new LinkedList();
			this.toolItems.add(new HelpPerspectivePage());
			if (!UnitConverter.getInstance().isAvailable()) {
				this.toolItems.add(new PdfFontsSettings());
			}

			if (Initializer.isEnabled(Feature.APP_CONNECTOR)) {
				this.toolItems.add(new AppSettingsTabGroup());
			}
		}

		return this.toolItems;
	}

	public List<AbstractTilePanel> createSpecialPerspectives() {
		if (this.otherItems == null) {
			this.otherItems = new LinkedList();
		}

		return this.otherItems;
	}

	protected MainScreenContent createFirstPerspective() {
		// Created once with this window as its owner and reused on every later call.
		if (this.sideBar == null) {
			this.sideBar = new ColoredHeaderPage(this);
		}

		return this.sideBar;
	}

	/**
	 * Returns null until openDatabase has run, and so does getDefaultDatabase.
	 */
	protected Area2 getDefaultProject() {
		return this.projectInfo;
	}

	public Evaluation getDefaultDatabase() {
		return this.project;
	}

	public ToolbarPosition createMenuProvider() {
		return ToolbarPosition.NONE;
	}

	public ActivatableView createNavigationModel() {
		return new SummaryPanel();
	}

	protected ToolbarTheme createConfig() {
		return new QuestorProTheme();
	}

	boolean allowsExitHook() {
		return true;
	}

	protected boolean isAvailableHook() {
		return true;
	}

	/**
	 * Every processing stage is verified except CHAR_VERIFICATION, which also needs the CHAR_RECO
	 * feature. For example, with CHAR_RECO off, CHAR_VERIFICATION yields false and every other
	 * stage yields true.
	 */
	protected boolean isVerificationEnabled(ProcessingStage stage) {
		return stage != ProcessingStage.CHAR_VERIFICATION || Initializer.isEnabled(Feature.CHAR_RECO);
	}
}
