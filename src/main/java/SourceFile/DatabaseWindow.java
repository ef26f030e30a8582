/*
 * Abstract Swing main window for an application whose data lives in one database file.
 * openDatabase must run first: it creates the shared saveTask, starts autosave through
 * BackupManager with a second, autosave-mode SaveTask, and registers ApplicationExitHandler. The
 * File menu's Save and Save As actions commit the active perspective, then hand over to listener
 * classes that call chooseFile when no file is set and queue saveTask. Those helper classes read
 * and write the package fields file, tempDir and saveTask directly, so these fields are shared
 * state.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.gui.Main;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.Nullable;

/**
 * Base window for applications that keep their data in a database file.
 */
@SuppressWarnings("WeakerAccess")
public abstract class DatabaseWindow extends Application implements FileHolder {

	/**
	 * Package-wide logger; SaveTask, StopWebServerAction and chooseFile all write to it.
	 */
	final static Logger logger = Logger.getLogger(DatabaseWindow.class.getName());

	/**
	 * Target database file: null until the user picks one, and SaveTask sets it back to null when
	 * its parent directory has disappeared.
	 */
	protected File file;
	/**
	 * Working directory passed to setFile2 after saves and marked for deletion by the exit
	 * handler.
	 */
	File tempDir;
	/**
	 * Shared manual-save task created by openDatabase; the save listeners and the exit handler set
	 * its one-shot flags before queuing it, so it is null until openDatabase has run.
	 */
	SaveTask saveTask;
	private Evaluation context;
	/**
	 * Created on the first call of getDefaultHli and reused afterwards.
	 */
	private ScanDirectories windowState;

	DatabaseWindow(File file, File tempDir, User user) {
		super(user);
		this.file = file;
		this.tempDir = tempDir;
	}

	@Override
	public void openDatabase(Evaluation context) {
		this.context = context;
		saveTask = new SaveTask(this);
		// Both outcomes end the perspective's saving state, refresh the views and call setFile2
		// with the temp directory; only success updates the title.
		saveTask.setFinishedListener(() -> {
			activePerspective.finishSaving();
			refreshAll();
			setFile2(tempDir);
			// The title names the file once it is written.
			updateTitle(activePerspective.getShortTitle());
		});
		saveTask.setErrorListener((message, error) -> {
			activePerspective.finishSaving();
			refreshAll();
			setFile2(tempDir);
		});

		// Autosave runs through a separate SaveTask, so its mode never mixes with the quit and
		// backup flags of saveTask. An interval of 0 still starts the manager but suspends it at
		// once; the expert menu's resume item can restart it.
		int interval = Config.getInt("user.autosave_interval");
		BackupManager.start(new SaveTask(this, true), interval);
		if (interval == 0) {
			BackupManager.suspend();
		}

		if (DesktopIntegration.isMac()) {
			// macOS shows the document file in the window title
			if (file != null) {
				Application.getMainFrame().getRootPane()
						.putClientProperty("Window.documentFile", file);
			}
		}

		// The exit handler relies on saveTask, which exists from this point on.
		addCloseListener(new ApplicationExitHandler(this));

		getUser().getVatyps();
		getUser().initVatyps();
	}

	abstract String showDbConnectionError(); // suffix for db files

	abstract String clearDbConnectionError(); // file chooser title

	abstract String registerApplication(); // filename suggestion

	abstract ZensusDialog buildPerspectiveLayout(); // preferences menu entry

	/**
	 * Whether a web server has to be stopped on exit.
	 */
	abstract boolean createContentPanel();

	/**
	 * Create an action dialog for the data reset.
	 */
	abstract ActionDialog setupContentPane();

	/**
	 * Create a file filter for the file chooser.
	 */
	abstract FileFilter createRefreshAction();

	abstract String getSpecialPerspectivesTitle();

	@Override
	protected boolean isSpecialMode() {
		return true;
	}

	@Override
	protected void addWindowCloseListener() {
		super.addWindowCloseListener();
		// Each window activation queues a RefreshStateAction for the active perspective.
		addWindowListener(new RefreshOnActivateListener(this));
	}

	/**
	 * Returns null when a name has been chosen but nothing has been written yet, so callers only
	 * see files that exist on disk.
	 */
	public File getExistingFile() {
		if (file != null && file.exists()) {
			return file;
		}
		return null;
	}

	/**
	 * The application's current file is the opened file, see {@link #getExistingFile()}.
	 */
	@Override
	public File getFile2() {
		return getExistingFile();
	}

	protected Evaluation getDataModel() {
		return context;
	}

	@Override
	protected Evaluation getDefaultDatabase() {
		return context;
	}

	/** The area of the open exam; null until an exam has been opened. */
	@Override
	protected Area2 getDefaultProject() {
		return context == null ? null : context.getArea();
	}

	protected File getDefaultFile() {
		return null;
	}

	protected JMenu createFileMenu() {
		JMenu fileMenu = GuiFactory.createMenu(Messages.getString("filedb.mt.file"));
		// The perspective's changes are committed first: synchronously when it has no commit task,
		// otherwise the listener runs after the queued task finishes. SaveFinishedListener then
		// asks for a file if needed and queues saveTask.
		MenuAction mi = new MenuAction(Messages.getString("filedb.mi.save"), actionEvent -> {
			if (activePerspective.canSave()) {
				ActionFinishedListener listener = new SaveFinishedListener(this);
				ActionTask task = activePerspective.getCommitTask();
				if (task == null) {
					activePerspective.commitChanges();
					listener.actionFinished();
				} else {
					task.addVolatileFinishedListener(listener);
					ActionRunner.enqueueAction(task);
				}
			}
		});
		mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, SwingHelpers.menuShortcutMask));
		fileMenu.add(mi);
        if (isSaveAsEnabled()) {
            mi = new MenuAction(Messages.getString("filedb.mi.save.as"), new SaveAsListener(this));
            // Save As uses the Save shortcut plus Shift.
            mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                    SwingHelpers.menuShortcutMask + InputEvent.SHIFT_DOWN_MASK));
            fileMenu.add(mi);
        }
		if (isPreferencesEnabled()) {
			ZensusDialog preferencesDialog = buildPerspectiveLayout();
			// A menu entry is added only when a dialog exists and no native preferences handler
			// could be installed.
			if (preferencesDialog != null && !DesktopIntegration.installPreferencesHandler(preferencesDialog)) {
				fileMenu.add(new MenuAction(Messages.getString("filedb.mi.prefs"),
						e -> ActionRunner.execute(preferencesDialog)));
			}
		}
		if (isResetEnabled()) {
			fileMenu.add(new MenuAction(Messages.getString("filedb.mi.reset"), setupContentPane()));
		}
		extendFileMenu(fileMenu);
		// The SQL access and reload items are shown only when SwingHelpers.getSuppressDialogs()
		// returns true.
		if (SwingHelpers.getSuppressDialogs()) {
			fileMenu.add(new MenuAction(Messages.getString("filedb.mi.sql"), new SqlAccessDialog()));
			mi = new MenuAction(Messages.getString("filedb.mi.reload"), new ReloadDataTask());
			mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
			fileMenu.add(mi);
		}
		// The same ExitDialog serves the menu item, which is left out on macOS, and the quit
		// handler, which is installed on every platform.
		ExitDialog quitDialog = new ExitDialog();
		if (!DesktopIntegration.isMac()) {
			fileMenu.add(new MenuAction(Messages.getString("filedb.mi.quit"), quitDialog));
		}
		DesktopIntegration.installQuitHandler(quitDialog);
		return fileMenu;
	}

	protected boolean isResetEnabled() {
		return true;
	}

	protected boolean isPreferencesEnabled() {
		return true;
	}

	protected boolean isSaveAsEnabled() {
		return true;
	}

	protected void extendFileMenu(JMenu menu) {
	}

	@Override
	public void onBeforeAction(QuestionnaireStorageType storageType) {
		// Without a file nothing is saved. With a storage type, a copy-mode SaveTask is queued as
		// soon as the normal save finishes. It is named after the type's title and placed in the
		// type's subdirectory next to the file.
		if (file != null) {
			getUser().getVatyps().save();
			if (storageType != null) {
				saveTask.addVolatileFinishedListener(() ->
						ActionRunner.enqueueAction(new SaveTask(this,
								storageType.getTitle(), storageType.getTitleForDir(file))));
			}
			ActionRunner.enqueueAction(saveTask); // calls execute()
		}
	}

	protected JMenu createExpertMenu() {
		JMenu menu = GuiFactory.createMenu(Messages.getString("filedb.mt.expert"));
		menu.add(new MenuAction(Messages.getString("filedb.mi.dbstats"), new SqlStatsDialog()));
		menu.add(new MenuAction(Messages.getString("filedb.mi.clear.dbstats"),
				e -> Initializer.getDbmsConfig().clearStatistics()));
		// Manual switches for the autosave manager started in openDatabase.
		menu.add(new MenuAction(Messages.getString("filedb.autosave.suspend"),
				e -> BackupManager.suspend()));
		menu.add(new MenuAction(Messages.getString("filedb.autosave.start"),
				e -> BackupManager.resume()));

		menu.add(new MenuAction("Internen Fehler verursachen", new InternalErrorListener2(this)));
		menu.add(new MenuAction("Aktive Features", new ActiveFeaturesDialog()));
		menu.add(new MenuAction("Die unendliche Aktion", new InfiniteAction()));
		menu.add(createProgressDebugItem());
		menu.add(new MenuAction("AbstractView initialization", e -> AbstractView.printInitTimes()));
		menu.add(createImageLoaderAction());
		return menu;
	}

	/**
	 * Shows a modal save dialog and returns the chosen file with the extension enforced, or null
	 * on cancel or when running the dialog fails. The cancel texts are global UIManager settings,
	 * so they are swapped before the chooser is built and put back afterwards.
	 */
	File chooseFile(@Nullable String cancelTitle, @Nullable String cancelTT,
	                boolean disableEscape) {
		String oldCancelTitle = null, oldCancelTT = null;
		if(cancelTitle != null) {
			oldCancelTitle = UIManager.getString("FileChooser.cancelButtonText");
			UIManager.put("FileChooser.cancelButtonText", cancelTitle);
		}
		if(cancelTT != null) {
			oldCancelTT = UIManager.getString("FileChooser.cancelButtonToolTipText");
			UIManager.put("FileChooser.cancelButtonToolTipText", cancelTT);
		}

		ApprovingFileChooser fileChooser = new ApprovingFileChooser(false, true);
		if(disableEscape) {
			//disable escape:
			InputMap inputMap;

			// Walks from the chooser's input map up through its parents and removes the first
			// Escape binding it finds, so Escape can't dismiss the dialog; the search stops after
			// that one removal.
			for(inputMap = fileChooser.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			    inputMap != null; inputMap = inputMap.getParent()) {
				KeyStroke[] keyz = inputMap.keys();
				if (keyz != null) {
					KeyStroke keyStroke = null;
					for(KeyStroke key : keyz) {
						if (key.getKeyCode() == KeyEvent.VK_ESCAPE) {
							keyStroke = key;
							break;
						}
					}
					if(keyStroke != null) {
						inputMap.remove(keyStroke);
						break;
					}
				}
			}
		}
		String lastOpen = Initializer.getLastOpenFile(getPreferenceKey());
		if (file != null) { //for SaveasListener
			fileChooser.setSelectedFile(file);
		} else {
			File dir;
			// Without a file, the chooser opens in the folder of the last opened entry (its parent
			// if the entry is a file) or in the data directory. It suggests the name from
			// registerApplication with invalid characters stripped.
			if (!Stuff.isEmpty(lastOpen, true)) {
				dir = new File(lastOpen);
				if (dir.isFile()) {
					dir = dir.getParentFile();
				}
			} else {
				dir = DesktopIntegration.getDataDir();
			}
			fileChooser.setCurrentDirectory(dir);
			fileChooser.setSelectedFile(new File(dir, FileSelector.stripInvalidChars(registerApplication())));
		}
		fileChooser.setDialogTitle(clearDbConnectionError());
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setFileFilter(createRefreshAction());

		FileChooserTask fileChooserTask = new FileChooserTask(this, fileChooser);
		// With Escape disabled, the dialog is forced onto the event dispatch thread and waited for
		// when called from another thread; an interrupt or dialog exception is logged and yields
		// null.
		if (disableEscape) {
			try {
				if (!SwingUtilities.isEventDispatchThread()) {
					EventQueue.invokeAndWait(fileChooserTask);
				} else {
					fileChooserTask.run();
				}
			} catch(InterruptedException | InvocationTargetException e) {
				logger.log(Level.SEVERE, "while selecting file", e);
				return null;
			}
		} else {
			fileChooserTask.run();
		}
		int result = fileChooserTask.getResult();
		// The global cancel texts are restored before any return or retry.
		if(oldCancelTitle != null) {
			UIManager.put("FileChooser.cancelButtonText", oldCancelTitle);
		}
		if(oldCancelTT != null) {
			UIManager.put("FileChooser.cancelButtonToolTipText", oldCancelTT);
		}
		if(result == JFileChooser.APPROVE_OPTION) {
			// The name is compared in lower case, so with extension xyz a typed Data becomes
			// Data.xyz while Data.XYZ is kept as it is.
			File file = fileChooser.getSelectedFile();
			//add postfix if the user has forgotten to enter it, needed for overwrite message:
			if(!Messages.toLowerCaseLocale(file.getName()).
					endsWith('.' + showDbConnectionError())) {
				file = new File(file.getAbsolutePath() + '.' + showDbConnectionError());
			}
			// When the user refuses to overwrite, the whole dialog is shown again with the same
			// arguments, recursively, until a file is accepted or the dialog is cancelled.
			if(!FileSelector.checkOverwrite(file, null, showDbConnectionError())) {
				return chooseFile(cancelTitle, cancelTT, disableEscape);
			}
			// Recorded so the next chooser opens in this file's folder.
			Initializer.addLastOpenFile(getPreferenceKey(), file.getAbsolutePath());
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Reports none by default; the exit handler then decides from the global change flag.
	 */
	protected boolean hasUnsavedChanges() {
		return false;
	}

	@Override
	protected String getTitleBase() {
		// The file name appears only once the file exists on disk; before that the not-saved text
		// is shown.
		String base = super.getTitleBase();
		String name;
		if (file != null && file.exists()) {
			name = file.getName();
		} else {
			name = Messages.getString("filedb.in.not.saved");
		}
		return base + name + " - ";
	}

	/**
	 * Does nothing here; SaveTask and openDatabase's save listeners call it with a working
	 * directory after a save or a failure.
	 */
	public void setFile2(File tmpDir) {
	}

	/**
	 * Creates the task that checks for a new version.
	 */
	UpdateHandler createUpdateTask() {
		// UpdateCheckCallback reads the task's description and details once it finishes.
		UpdateHandler task = new UpdateChecker(KlausMain.UPDATE_URLS);
		task.setFinishedListener(new UpdateCheckCallback(this, task));
		return task;
	}

	@Override
	public ScanDirectories getDefaultHli() {
		if (windowState == null) {
			windowState = new ScanDirectories(false, this);
		}
		return windowState;
	}

	public abstract int getPreferenceKey();

	/**
	 * Unlike the file field, this path is stored per project identifier in
	 * ScanResolution.tifDirectory. Null is stored as an empty string, which getFile maps back to
	 * null, and every change marks the document modified.
	 */
	@Override
	public void setFile(File selectedFile) {
		ScanResolution.tifDirectory.setValue(getProject().getIdentifier(),
				selectedFile == null ? "" : selectedFile.getAbsolutePath());
		Main.markDocumentModified();
	}

	@Override
	public File getFile() {
		String astrPath = ScanResolution.tifDirectory.getValue(getProject().getIdentifier());
		return Stuff.isNullOrEmpty(astrPath) ? null : new File(astrPath);
	}
}
