/*
 * Starts the application around one loaded survey data file: the constructor loads the file with
 * progress feedback, builds the window and menu bar, and binds a navigation session to the data.
 * Loading, cancelling and errors either hide the window or terminate the process through exit(),
 * depending on closeWindowOnly. Several static fields (titles, the multiple-dataset flag and the
 * copy source) are written on each successful load or construction and read through static
 * getters, so they describe the most recently loaded file. The menu items and analysis menu are
 * fields that ViewChangeListener updates when the page or filter changes. Reopening, saving a
 * copy, the about panel and update checks all run from menu actions.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;

public class MainFrame2 {

	private static final Logger logger = Logger.getLogger(MainFrame2.class.getName());

	@NonNls
	public static final String[] UPDATE_URLS = { "https://updates.vendor.example/updates/" };

	/**
	 * Written from isCourse on each successful load.
	 */
	private static boolean loadedFlag;

	/**
	 * The short and long term words are copied from the loaded questionnaire and returned by
	 * getTitle.
	 */
	private static String titleShort;

	private static String titleLong;

	protected MainFrame mainWindow;

	private SettingsDialog settingsDialog;

	private JMenuItem settingsMenuItem;

	JMenuItem pdfMenuItem;

	JMenuItem wordMenuItem;

	private JComponent aboutPanel;

	ViewOptionsMenu analysisMenu;

	/**
	 * When true, exit() only hides the window and the JVM keeps running; when false, exit() ends
	 * the process.
	 */
	private boolean closeWindowOnly;

	private ValueListener exitCallback;

	/**
	 * True when the loaded data reports a sequence greater than 1.
	 */
	private static boolean multipleDatasets;

	/**
	 * Set only after a load succeeds and cleared at the start of each load, so saveCopy refuses to
	 * run after a failed or cancelled load.
	 */
	private File currentFile;

	/**
	 * Static and overwritten by every constructor; a non-null value switches the menus and the
	 * about panel to copy mode.
	 */
	private static String copySource;

	private UpdateChecker updateChecker;

	private static void showVersionError(final VersionException vEx) {
		SwingHelpers.showErrorDialog("Fehler beim Laden der Rohdaten", "Die Rohdaten-Datei hat Version "
				+ vEx.getFileVersion() + ".\nDiese Daten-Destille kann nur Rohdaten-Dateien bis Version "
				+ vEx.getSupportedVersion()
				+ " lesen.\nSie benötigen eine neuere Version der Daten-Destille.\n"
				+ "Das Öffnen wurde abgebrochen.");
	}


	/**
	 * Each early return below happens after exit() has run; if exit only hides the window,
	 * mainWindow stays null and a later showWindow() calls exit(1) and returns false.
	 */
	public MainFrame2(final String filePath, final boolean useFCH, final boolean closeWinOnly, final ValueListener exitCallBack, final String copySource,
					  final ProgressMonitor pmon) {

		MainFrame2.copySource = copySource;

		try {

			closeWindowOnly = closeWinOnly;

			this.exitCallback = exitCallBack;

			// With no monitor supplied a new one is made with maximum 0; loadData sets the real
			// maximum once a path is known.
			ProgressMonitor pm;
			if (pmon == null) {
				pm = new ProgressMonitor(null, "Lade Rohdaten...", "", 0, 0);
				pm.setMillisToPopup(100);
			} else {
				pm = pmon;
			}

			Questionnaire2 questionlist;
			try {
				questionlist = loadData(filePath, useFCH, pm);
			} catch (VersionException vEx) {
				showVersionError(vEx);
				exit(1);
				return;
			}

			// A null result covers both a cancelled file choice and a load failure that loadData
			// already reported.
			if (questionlist == null) {
				pm.close();
				JOptionPane.showMessageDialog(null, "Die Auswahl wurde abgebrochen.\nDaten-Destille wird beendet.",
						"Keine Destille-Datei ausgewählt", JOptionPane.INFORMATION_MESSAGE);
				exit(0);
				return;
			}

			if (pm.isCanceled()) {
				pm.close();
				JOptionPane.showMessageDialog(null, "Das Laden wurde abgebrochen.\nDaten-Destille wird beendet.",
						"Laden abgebrochen", JOptionPane.INFORMATION_MESSAGE);
				exit(0);
				return;
			}

			// The load uses the steps up to getProgressSteps; if that returns 5, the UI stage is
			// step 6, showData adds step 7, and the maximum set in loadData is 8.
			final int progressStepsAfterDataLoading = DatafileLoader.getProgressSteps() + 1;

			updateProgress(pm, progressStepsAfterDataLoading, "Erstelle Oberfläche");

			mainWindow = new MainFrame();
			mainWindow.setIconImage(IconLoader.loadImageSized("dd_window_icon", SwingHelpers.SMALL_ICON_SIZE));

			// The menu bar is built before showData so that analysisMenu and the export items
			// already exist if the new session fires navigation events to ViewChangeListener.
			JMenuBar menuBar = createMenuBar(mainWindow, filePath);
			showData(questionlist, pm, progressStepsAfterDataLoading);
			mainWindow.setJMenuBar(menuBar);
			mainWindow.addWindowListener(new MainWindowCloseListener2(this));
			mainWindow.pack();

			if (pm.isCanceled()) {
				pm.close();
				JOptionPane.showMessageDialog(null, "Das Laden wurde abgebrochen.\nDaten-Destille wird beendet.",
						"Laden abgebrochen", JOptionPane.INFORMATION_MESSAGE);
				exit(0);
				return;
			}

			pm.close();
		} catch (Throwable e) {
			e.printStackTrace(System.err);
			SwingHelpers.showErrorDialog(
					"Fehler aufgetreten",
					HtmlTags.wrapHtml(MarkupFormatter
							.toFormattedHtml("Es ist ein Fehler aufgetreten, die Daten-Destille wird beendet.\n\n"
									+ "Bitte informieren Sie Musterfirma über folgende Details:\n" + Stuff.stackTraceToString(e))));
			exit(0);
		}
	}

	public static boolean hasMultipleDatasets() {
		return multipleDatasets;
	}

	public static boolean isCopy() {
		return copySource != null;
	}

	/**
	 * A copy shows its source in parentheses, otherwise a space and the product version are
	 * appended.
	 */
	public static String getTitleSuffix() {
		if (copySource != null) {
			return " (" + copySource + ")";
		} else {
			return " " + ProductInfo.getVersion();
		}
	}

	public static String getTitle(final boolean islong) {
		return islong ? titleLong : titleShort;
	}

	public boolean showWindow() {

		if (mainWindow == null) {
			exit(1);
			return false;
		}

		// AppFrame is registered only for the standalone application, not when the window is
		// merely hidden on exit.
		mainWindow.setLocationRelativeTo(mainWindow);

		mainWindow.setVisible(true);

		if (!closeWindowOnly) {
			AppFrame.setFrame(mainWindow);
		}

		return true;
	}

	/**
	 * The callback is always told the exit value first, including when the process is about to
	 * terminate.
	 */
	public void exit(final int exitValue) {

		if (exitCallback != null) {
			exitCallback.onValueChanged(exitValue);
		}

		if (closeWindowOnly) {

			// Needed because exit can run from the constructor before mainWindow is created.
			if (mainWindow != null) {
				mainWindow.setVisible(false);
			}

		} else {
			System.exit(exitValue);
		}
	}

	private void showData(final Questionnaire2 questionlist, final ProgressMonitor pm,
						  final int progressStepsAfterDataLoading) {

		updateProgress(pm, progressStepsAfterDataLoading + 1, "Finde interessante Aussagen");

		// Interesting statements are computed at once only when the collector reports
		// auto-computation; the collector becomes the session's view state either way.
		StatementCollector statementCollector = new StatementCollector(questionlist);

		if (statementCollector.isAutoComputed()) {
			ActionRunner.executeNow(statementCollector.createTask());
		}

		// Each call builds a new session and hands it to the window, replacing the session a
		// previous load had set.
		ViewNavigator session = new ViewNavigator();
		session.addListener(new ViewChangeListener(this));
		session.setQuestionList(questionlist);
		session.setViewState(statementCollector);
		mainWindow.setSession(session);
	}

	/**
	 * Progress is updated on the event thread and this call waits for it; interruption or a
	 * failure there is only logged.
	 */
	private void updateProgress(final ProgressMonitor pm, final int progress, final String text) {

		if (pm != null) {
			try {
				EventQueue.invokeAndWait(() -> {
					pm.setNote(text);
					pm.setProgress(progress);
				});
			} catch (InterruptedException | InvocationTargetException e1) {
				logger.log(Level.SEVERE, "updateProgress", e1);
			}
		}
	}

	/**
	 * A VersionException is passed to the caller, while other failures are shown and logged here
	 * and leave null as the result.
	 */
	private Questionnaire2 loadData(final String filePath, final boolean useFCH, final ProgressMonitor pm)
			throws VersionException {

		currentFile = null;
		String path = filePath;

		// With the file chooser enabled, filePath is only the starting point and the chosen path
		// replaces it; cancelling the chooser gives null.
		if (useFCH) {
			final FileSelector fileSelector = new SaveFileDialog(FileDialogMode.OPEN_FILE,
					"destil",
					"", null, filePath);
			fileSelector.runSelection();

			path = fileSelector.getSelectedPath();
		}

		if (path == null) {
			return null;
		}

		File file = new File(path);

		// Three steps are reserved beyond the loader's own for the UI build stages that follow.
		pm.setMaximum(DatafileLoader.getProgressSteps() + 3);

		Questionnaire2 questionaire2 = null;
		try {
			questionaire2 = DatafileLoader.load(file, pm);

			currentFile = file;

			// The static titles and flags are only written after DatafileLoader.load returned, so
			// a failed load leaves the previous values in place.
			loadedFlag = questionaire2.isCourse();
			MainFrame2.titleShort = questionaire2.getTermWord(false);
			MainFrame2.titleLong = questionaire2.getTermWord(true);
			multipleDatasets = questionaire2.getSequence() > 1;

		} catch (VersionException vEx) {

			throw vEx;

		} catch (Throwable t) {

			// A missing or empty message is replaced by the word for unknown, so the dialog never
			// ends with an empty reason.
			String errString = t.getLocalizedMessage();
			if (errString == null || errString.length() < 1) {
				errString = "unbekannt";
			}
			SwingHelpers.showErrorDialog("Fehler beim Laden der Rohdaten", "Die Rohdaten konnten nicht geladen werden. Grund:\n" + errString
					+ "\nDas Öffnen wurde abgebrochen.");
			logger.log(Level.SEVERE, "While loading destille data", t);
		}
		return questionaire2;
	}


	/**
	 * The first File item depends on copy mode: reopening a file normally, saving a copy when
	 * copySource is set.
	 */
	private JMenuBar createMenuBar(final MainFrame me2dF, final String filePath) {
		JMenuBar mb = new JMenuBar();
		JMenuItem md;
		JMenu menu = new JMenu("Datei");

		if (copySource == null) {
			menu.setMnemonic('D');
			md = new JMenuItem(SwingHelpers.appendEllipsis("Öffnen"));
			md.setMnemonic('F');

			md.addActionListener(event -> openFile(filePath, true));

		} else {
			md = new JMenuItem(SwingHelpers.appendEllipsis("Kopie speichern"));
			md.setMnemonic('S');

			md.addActionListener(event -> saveCopy());
		}

		settingsMenuItem = new JMenuItem(SwingHelpers.appendEllipsis("Einstellungen"));
		settingsMenuItem.setMnemonic('E');
		// The settings dialog is created on first use and reused afterwards, so its state persists
		// between openings.
		settingsMenuItem.addActionListener(event -> {

			if (settingsDialog == null) {
				settingsDialog = new SettingsDialog(mainWindow);
			}

			ActionRunner.execute(settingsDialog);
		});

		// The PDF and Word items are kept in fields because ViewChangeListener enables them only
		// on chart pages.
		pdfMenuItem = new JMenuItem(SwingHelpers.appendEllipsis("Als PDF speichern"));
		pdfMenuItem.setMnemonic('P');
		pdfMenuItem.addActionListener(event -> me2dF.savePdf());

		wordMenuItem = new JMenuItem(SwingHelpers.appendEllipsis("Als Word-Datei speichern"));
		wordMenuItem.setMnemonic('W');
		wordMenuItem.addActionListener(event -> me2dF.saveDocx());

		JMenuItem me2 = new JMenuItem("Beenden");
		me2.setMnemonic('B');

		me2.addActionListener(event -> exit(0));

		menu.add(md);
		menu.add(pdfMenuItem);
		menu.add(wordMenuItem);
		menu.add(settingsMenuItem);
		menu.addSeparator();
		menu.add(me2);
		mb.add(menu);

		// The analysis menu takes its question list from the window's session through
		// SourceDataSupplier, so it follows whatever session is current.
		analysisMenu = new ViewOptionsMenu(new SourceDataSupplier(this, me2dF));
		analysisMenu.setMnemonic('A');

		mb.add(analysisMenu);


		menu = new JMenu("Hilfe");
		menu.setMnemonic('H');

		md = new JMenuItem(SwingHelpers.appendEllipsis("Über Daten-Destille"));
		md.setMnemonic('B');

		md.addActionListener(event -> showAboutDialog());

		menu.add(md);

		// Update checks are offered only outside copy mode.
		if (copySource == null) {
			md = new JMenuItem(SwingHelpers.appendEllipsis("Auf Updates prüfen"));
			md.setMnemonic('U');

			md.addActionListener(event -> checkForUpdates());

			menu.add(md);
		}

		mb.add(menu);

		return mb;
	}

	/**
	 * Loading runs on a new thread so the event thread stays free to show progress; the cursor
	 * change and the blocking dialog are undone on every path that reaches the end of the thread.
	 */
	public void openFile(final String filePath, final boolean useFCH) {
		mainWindow.setCursor(SwingHelpers.CROSSHAIR_CURSOR);

		Thread t = new Thread(() -> {

			// invisible modal dialog that blocks input to the main window while loading
			JDialog dummy = new JDialog(mainWindow, true);
			dummy.setSize(0, 0);
			dummy.setUndecorated(true);
			// The modal dialog is shown later on the event thread, because setVisible on a modal
			// dialog would block the calling thread.
			EventQueue.invokeLater(() -> dummy.setVisible(true));

			ProgressMonitor pm = new ProgressMonitor(mainWindow, "Lade Rohdaten…", "", 0, 0);
			pm.setMillisToPopup(1000);

			Questionnaire2 q = null;
			try {
				q = loadData(filePath, useFCH, pm);
			} catch (VersionException vEx) {
				showVersionError(vEx);
			}

			// On a failed or cancelled choice the current session is left unchanged, unlike the
			// constructor, which exits.
			if (q == null) {
				pm.close();
				EventQueue.invokeLater(() -> {
					mainWindow.setCursor(null);
					dummy.setVisible(false);
					dummy.dispose();
				});
				return;
			}

			// When the user cancelled during the load, the new data is not shown, but the monitor
			// is still closed and the UI restored.
			if (!pm.isCanceled()) {
				final int progressStepsAfterDataLoading = DatafileLoader.getProgressSteps() + 1;
				pm.setProgress(progressStepsAfterDataLoading);
				pm.setNote("Aktualisiere Oberfläche");
				showData(q, pm, progressStepsAfterDataLoading);
			}

			pm.close();

			EventQueue.invokeLater(() -> {

				mainWindow.setCursor(null);
				dummy.setVisible(false);
				dummy.dispose();
			});
		});
		t.start();
	}

	/**
	 * Copies the currently loaded file byte for byte to a location the user chooses.
	 */
	public void saveCopy() {
		if (currentFile == null) {
			SwingHelpers.showErrorDialog("Fehler", "Von den aktuell geöffneten Daten kann keine Kopie gespeichert werden.");
			return;
		}

		File aFile;
		String dataPath = Config.getString("destille.save.dir");
		// The configured directory is used only if it exists and is writable; otherwise the
		// application data directory is used, and the working directory "." if that is unavailable
		// too.
		if (dataPath == null || !new File(dataPath).canWrite()) {
			File appDataDir = DesktopIntegration.getDataDir();
			if (appDataDir != null) {
				dataPath = appDataDir.getAbsolutePath();
			} else {
				dataPath = ".";
			}
		}

		String fileName = "Destille-Daten.destil";
		aFile = new File(dataPath, fileName);

		FileSelector chooser = new SaveFileDialog(FileDialogMode.SAVE_FILE, "destil", fileName, null, aFile.getAbsolutePath());

		chooser.runSelection();

		aFile = chooser.getSelectedFile();

		// The chosen directory is remembered as the next default even if the copy then fails.
		if (aFile != null) {
			Config.setString("destille.save.dir", aFile.getParentFile().getAbsolutePath());
			try {
				Stuff.copyFile(currentFile, aFile);
			} catch (IOException e) {
				SwingHelpers.showErrorDialog("Fehler", "Fehler beim Speichern der Daten: " + e.getMessage());
				logger.log(Level.SEVERE, "", e);
			}
		}

		mainWindow.setCursor(null);
	}

	protected void showAboutDialog() {

		// The panel is built once and cached, so later openings show the same components.
		if (aboutPanel == null) {
			aboutPanel = new MigPanel(new LC().wrapAfter(2).maxHeight("600"));
			aboutPanel.setOpaque(false);

			JLabel label = WidgetFactory.getInstance().createWrappedLabel("Daten-Destille" + getTitleSuffix(), 700);
			// In copy mode the details double-click, the library list and the log folder section
			// are left out.
			if (copySource == null) {
				label.addMouseListener(new AboutDetailsMouseListener(this));
			}

			aboutPanel.add(label);
			aboutPanel.add(new JLabel(IconLoader.loadIcon("dd_textlogo")), new CC().spanY(2).gapBottom("unrel").tag("right"));

			JLabel link = new JLabel(HtmlTags.wrapHtml(HtmlTags.link("http://www.product-site.example", "http://www.product-site.example")));
			link.addMouseListener(new WebsiteLinkMouseListener(this, link));

			aboutPanel.add(link, new CC().spanX().gapBottom("unrel"));

			if (copySource == null) {
				aboutPanel.add(new JLabel(Messages.getString("aboutdia.foreign.components")), new CC().spanX());

				ExternalLibrariesPanel elp = new ExternalLibrariesPanel(LibraryInfo.getUsedLibraries());
				aboutPanel.add(SwingHelpers.wrapInScrollPane(elp.getPanel()), new CC().grow().push().spanX());

				File logDir = LogUtil.getLogDirectory();
				if (logDir != null) {
					final String logDirS = logDir.getAbsolutePath();
					JButton logDirM = new JButton(Messages.getString("history.open.logdir"));
					logDirM.addActionListener(event -> Stuff.openDirectory(logDirS));

					// The path is shortened to 100 characters for the label, and the full path
					// becomes a tooltip only when shortening changed it.
					String logDirSL = Stuff.shortenPath(logDirS, 100, File.separator);
					JLabel logFileL = new JLabel(Messages.getString("history.logfile", logDirSL));
					if (logDirS.length() > logDirSL.length()) {
						logFileL.setToolTipText(logDirS);
					}

					aboutPanel.add(logFileL, new CC().split(2));
					aboutPanel.add(logDirM, new CC().tag("right"));
				}
			}
		}

		JOptionPane.showMessageDialog(mainWindow, aboutPanel, "Über die Daten-Destille", JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Synchronized so that concurrent calls create only one checker; each call then enqueues that
	 * same checker again.
	 */
	protected synchronized void checkForUpdates() {

		// The finish listener is attached once at creation and runs after every check the checker
		// completes.
		if (updateChecker == null) {
			updateChecker = new UpdateChecker(UPDATE_URLS);
			updateChecker.setFinishedListener(() -> {
				String errMsg = updateChecker.getErrorMessage();

				if (errMsg != null) {
					SwingHelpers.showErrorMessage(
							HtmlTags.wrapHtml(Messages.getString("filedbmain.er.version.check.failure", errMsg)));
					return;
				}

				if (updateChecker.isUpToDate()) {
					SwingHelpers.showFrameDialog(Messages.getString("filedbupdate.ti"),
							Messages.getString("filedbupdate.in.already.current"), true, AppFrame.getFrame());
					return;
				}

				// On macOS automatic updating is not offered; the user gets a message naming where
				// to get the new version instead.
				if (DesktopIntegration.isMac()) {
					StringBuilder sb = new StringBuilder();
					sb.append(Messages.getString("filedbupdate.in.auto.update.unavailable.os"));
					sb.append(Messages.getString("filedb.in.load.new.version.from", "http://www.product-site.example"));
					SwingHelpers.showErrorDialog(Messages.getString("filedbupdate.ti.not.possible"), sb.toString());
					return;
				}

				// After an update is received the user is informed and the application exits with
				// value 99.
				final ActionFinishedListener ufl = () -> {
					JOptionPane.showMessageDialog(null, UpdateMessages.getMessage(),
							Messages.getString("filedbupdate.ti.update.received"),
							JOptionPane.INFORMATION_MESSAGE);
					exit(99);
				};

				// Errors carrying a DetailedException, or with a blank message, are not shown in a
				// dialog here.
				final ErrorListener errListen = (errorMessage, exception) -> {
					if (!(exception instanceof DetailedException) && !Stuff.isBlank(errorMessage)) {
						SwingHelpers.showErrorDialog(Messages.getString("filedbupdate.ti.not.possible"),
								errorMessage);
					}
				};

				ActionRunner.execute(new UpdateAvailableDialog2(updateChecker.getDetails(), updateChecker.getWarnings(), ufl, errListen,
						null, AppFrame.getFrame()));
			});
		}

		ActionRunner.enqueueAction(updateChecker);
	}
}
