/*
 * Provides a choose button and a path label for picking a file or directory, in the open or save
 * modes of FileDialogMode. Clicking the button runs runSelection, which reopens a native AWT
 * FileDialog on Mac, or a Swing chooser elsewhere, until the choice validates or is cancelled. An
 * accepted path goes through handleSelectedFile into updateDisplay, which keeps selectedPath and
 * the label in step. getSelectedFile validates selectedPath again and may ask to overwrite or
 * delete files, using the accepted, overwriteConfirmed and cancelled flags set during selection.
 * Subclasses supply the default location through getDefaultFile.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.NonNls;

/**
 * Selector components for choosing an existing or new file or directory.
 * 
 */
public abstract class FileSelector {

	
	private static final Logger LOGGER = Logger.getLogger(FileSelector.class.getName());
	
	@NonNls
	public static final String fileSeparator = System.getProperty("file.separator");

	/**
	 * Matches characters removed from file names: slash, backslash, semicolon, colon, both quotes,
	 * hash, !, ?, * and %; for example, "a/b?c.txt" becomes "abc.txt".
	 */
	private static final Pattern invalidFileNamePattern = Pattern.compile("[/\\\\;:\"'#!?*%]");
	
	public static String stripInvalidChars(String fileName){
		return invalidFileNamePattern.matcher(fileName).replaceAll("");
	}
	
	private final static String defaultFileName = Messages.getString("filelocator.unknown"); //$NON-NLS-1$
	
	private JButton chooseButton;
	protected JLabel pathLabel;
	protected String selectedPath;
	protected FileDialogMode chooserType;
	/**
	 * Lowercased by initialize, so the endsWith checks against lowercased names line up; null
	 * means no extension filter.
	 */
	String extension;
	protected String fileName;
	private ActionListener actionListener;

	private Component parentComponent;

	/**
	 * Set when a dialog approved the current choice; getSelectedFile clears it, so it only spares
	 * the first read after approval from a second overwrite prompt.
	 */
	private boolean accepted;
	/**
	 * True once overwriting an existing target is settled; while it is false, validatePath
	 * silently rejects an existing save target.
	 */
	private boolean overwriteConfirmed;
	/**
	 * Set when the last dialog was cancelled; getSelectedFile then returns null for clearable
	 * selectors.
	 */
	private boolean cancelled;
	protected String initialPath;
	private SubmitListener3 submitListener;


	/**
	 * Can only be set for SAVE_DIR; it names files in the chosen directory that must be deleted
	 * before getSelectedFile hands the directory out.
	 */
	private OverwritableFiles filesToDeleteSupplier;

	
	/**
	 * @param type
	 *            Der Typ des erlaubten Dateiauswahl bzw. Verzeichniswahl.
	 */
	protected FileSelector(final FileDialogMode type) {
		// Builds a directory selector with no parent component and no initial path.
		this(type, (JDialog) null, null);
	}
	
	/**
	 * @param type
	 *            Der Typ des erlaubten Dateiauswahl bzw. Verzeichniswahl.
	 */
	protected FileSelector(final FileDialogMode type, final Component parentComponent, final String initialPath) {
		// initialize runs before the initialPath field is assigned, so the label it sets up comes
		// from getInitialPath() as it stands at that moment.
		initialize(type, null, parentComponent, initialPath);
		this.initialPath = initialPath;
		if(!isDirectoryMode())
			throw new IllegalArgumentException("Must be a directory");
	}

	/**
	 * @param type
	 *            Der Typ des erlaubten Dateiauswahl bzw. Verzeichniswahl.
	 */
	protected FileSelector(final FileDialogMode type, final String extension,
			String fileName) {
		this(type, extension, fileName, null, null);
	}
	

	/**
	 * @param type
	 *            Der Typ des erlaubten Dateiauswahl bzw. Verzeichniswahl.
	 */
	protected FileSelector(final FileDialogMode type, final String extension,
			String fileName, final Component parentComponent, final String initialPath) {
		initialize(type, extension, parentComponent, initialPath);
		// Appends the extension unless the name already ends with it, compared in lower case: with
		// extension csv, "Report" becomes "Report.csv", while "DATA.CSV" stays as it is.
		if(this.extension != null 
				&& !Stuff.isNullOrEmpty(fileName)
					&& !Messages.toLowerCaseLocale(fileName).endsWith("." + extension))
			fileName += "." + extension;
		this.initialPath = initialPath;
		this.fileName = fileName;
		if(isDirectoryMode())
			throw new IllegalArgumentException("Cannot be a directory");
	}

	protected void initialize(final FileDialogMode type, final String extension, final Component parentComponent, final String initialPath) {
		chooserType = type;
		pathLabel = createLabel();
		this.extension = extension == null ? null : Messages.toLowerCaseLocale(extension);
		resetToInitialPath();
		

		chooseButton = createChooseButton();
		// Each click on the button starts a full selection round.
		chooseButton.addActionListener(event -> runSelection());
		this.parentComponent = parentComponent;
		// Stored as the initial name; the file-mode constructor replaces it right after.
		fileName = initialPath;

	}
	
	public void resetToInitialPath() {
		final String initialPath = getInitialPath();
		final File initialFile = initialPath == null ? null : new File(initialPath);
		updateDisplay(initialFile, false);
	}



	protected JButton createChooseButton() {
		return new JButton((Messages.getString("filelocator.bt.choose"))); //$NON-NLS-1$
	}
	
	protected JLabel createLabel() {
		return new JLabel();
	}

	protected Component getParentComponent() {
		return parentComponent;
	}
	
	/**
	 * Picks the dialog's starting point. An explicit initial path wins. Otherwise the default
	 * location is used, and in SAVE_FILE it is joined with getDefaultName() plus fileName, or with
	 * the default unknown name when fileName is blank. OPEN_FILE then has no starting file, and
	 * directory modes start at the default location.
	 */
	private File resolveInitialFile() {
		final String initialPath = getInitialPath();
		
		final File initialFile;
		if(initialPath != null)
			initialFile = new File(initialPath);
		else {
			initialFile = getDefaultFile();
			if(chooserType == FileDialogMode.SAVE_FILE) {
				if(!Stuff.isEmpty(fileName, true))
					return new File(initialFile, getDefaultName() + fileName);
				else
					return new File(initialFile, defaultFileName);
			} else if(chooserType == FileDialogMode.OPEN_FILE)
				return null;
		}
		return initialFile;
	}

	protected abstract File getDefaultFile();

	protected String getDefaultName() {
		return "";
	}


	protected String getInitialPath() {
		return initialPath;
	}
	
	/**
	 * Appends the extension when it is missing; for example, "notes" with extension txt gives
	 * "notes.txt".
	 */
	public void setFileName(final String newFileName) {
		fileName = newFileName;
		if (extension != null
				&& !Messages.toLowerCaseLocale(fileName).endsWith("." + extension)) //$NON-NLS-1$
			fileName += "." + extension; //$NON-NLS-1$
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Resets accepted and cancelled, then reopens the platform's dialog while it returns false,
	 * which happens after a validation error or a declined overwrite. Afterwards the submit
	 * listener is notified, and a parent JDialog is repacked to fit the new label text.
	 */
	public void runSelection() {
		accepted = cancelled = false;	
		for(boolean done = false; !done; )
			done = DesktopIntegration.isMac() ? chooseWithFileDialog() : chooseWithSwingChooser();
		if(submitListener != null)
			submitListener.submitted();
		if(parentComponent != null && parentComponent instanceof JDialog)
			((JDialog)parentComponent).pack();
	}
	
	public void setSubmitListener(final SubmitListener3 submitListener) {
		this.submitListener = submitListener;
	}
	
	/**
	 * Native dialog path: returns true when a choice was taken or cancelled, and false when
	 * validation failed, so runSelection asks again.
	 */
	private boolean chooseWithFileDialog() {
		Frame ownerFrame = getOwnerFrame();
		// FileDialog needs a Frame owner, so a new frame is created when the subclass gives none.
		if(ownerFrame == null)
			ownerFrame = new Frame();
		final FileDialog dialog = isSaveMode() ? new FileDialog(ownerFrame, getDialogTitle(), FileDialog.SAVE)
		: new FileDialog(ownerFrame, getDialogTitle());
		dialog.setTitle(getDialogTitle());
		if (extension != null)
			dialog.setFilenameFilter(createFilenameFilter());
		final File initialFile = resolveInitialFile();
		if (initialFile != null && initialFile.getParentFile() != null) {
			if(chooserType == FileDialogMode.SAVE_FILE
					|| chooserType == FileDialogMode.OPEN_FILE) {
				dialog.setDirectory(initialFile.getParentFile()
						.getAbsolutePath());
				dialog.setFile(initialFile.getName());
			}
			else {
				// This Mac system property makes the next FileDialog pick directories; it is reset
				// to false once the dialog closes.
				if(DesktopIntegration.isMac())
					System.setProperty(
							"apple.awt.fileDialogForDirectories", "true");

				dialog.setDirectory(initialFile.getAbsolutePath());
				dialog.setFile(" ");
			}
		}
		dialog.setVisible(true);
		if(DesktopIntegration.isMac())
			System.setProperty("apple.awt.fileDialogForDirectories", "false");

		final String file = dialog.getFile();
			
		if(file == null) {
			cancelled = true;
			updateDisplay(null, false);
			return true;
		} else {
			accepted = true;
			// On this path the choice counts as accepted and any overwrite as confirmed, without a
			// separate prompt.
			overwriteConfirmed = true;
			File selectedFile = new File(dialog.getDirectory(), file);
			// When a plain file was picked in a directory mode, its parent is validated;
			// handleSelectedFile applies the same mapping.
			if (isDirectoryMode()) {
				if(selectedFile.isDirectory() == false)
					selectedFile = selectedFile.getParentFile();
			}
			final String validatePath = validatePath(selectedFile
					.getAbsolutePath());
			// Both null and the empty silent-rejection string count as acceptable here.
			if (Stuff.isNullOrEmpty(validatePath))
				handleSelectedFile(new File(dialog.getDirectory(), file));
			else {
				SwingHelpers.showErrorMessage(validatePath);
				return false;
			}
			return true;
		}
	}

	protected Frame getOwnerFrame() {
		return null;
	}

	/**
	 * With an extension, its filter is preselected while the accept-all filter stays on offer.
	 */
	protected void configureFilters(final JFileChooser fileChooser) {
		if (extension != null) {
			final FileFilter fileFilter = createFileFilter();
			fileChooser.addChoosableFileFilter(fileFilter);
			fileChooser.setAcceptAllFileFilterUsed(true);
			fileChooser.setFileFilter(fileFilter);
		} else {
			fileChooser.setAcceptAllFileFilterUsed(true);
		}
	}
	
	/**
	 * Hook for subclasses, called after the filters are set.
	 */
	protected void customizeChooser(final JFileChooser fileChooser) {
		
	}

	private boolean chooseWithSwingChooser() {
		final File selectedFile;
		final ApprovingFileChooser fileChooser;
		// The chooser opens at the current selection only if that selection validates with null;
		// an empty silent rejection also falls back to the plain chooser.
		String validatePath = validatePath(selectedPath);
		if(validatePath == null)
			fileChooser = new ApprovingFileChooser(selectedPath, isDirectoryMode(), isSaveMode());
		else
			fileChooser = new ApprovingFileChooser(isDirectoryMode(), isSaveMode());
		
		if (isDirectoryMode()) {
            // Directory modes still show files, so a file inside a directory can be picked;
            // validation then uses its parent.
            fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		} else
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		fileChooser.setDialogTitle(getDialogTitle());
		configureFilters(fileChooser);
		customizeChooser(fileChooser);

		final File initialFile = resolveInitialFile();
		if(initialFile != null) {
			if(initialFile.isDirectory())
				fileChooser.setCurrentDirectory(initialFile);
			else
				fileChooser.setSelectedFile(initialFile);
		}

		int returnVal;
		// Open and directory modes use the open dialog; only SAVE_FILE uses the save dialog.
		if (isOpenMode() || isDirectoryMode())
			returnVal = fileChooser.showOpenDialog(getParentComponent());
		else
			returnVal = fileChooser.showSaveDialog(getParentComponent());
		
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			selectedFile = fileChooser.getSelectedFile();
			String statusMessage = validatePath(selectedFile.getAbsolutePath());
			if(Stuff.isNullOrEmpty(statusMessage)){
				// An existing save target, with the extension appended if missing, needs
				// confirmation, which deletes it and leaves an empty file in its place; declining
				// returns false and reopens the chooser.
				if(chooserType == FileDialogMode.SAVE_FILE && targetExists(selectedFile, extension)){
					if(chooserType == FileDialogMode.SAVE_FILE && targetExists(selectedFile, extension)){
						accepted = true;
						overwriteConfirmed = confirmOverwrite(selectedFile);
					}
				} else {
					accepted = true;
					overwriteConfirmed = true;
				}	
				if(overwriteConfirmed){
					handleSelectedFile(selectedFile);
					return true;
				}
				else
					return false;
			} else {
				SwingHelpers.showErrorMessage(statusMessage);
				return false;
			}
		} else {
			// Cancel marks the selector as cancelled and clears the label if the selector is
			// clearable.
			cancelled = true;
			updateDisplay(null, false);
			return true;
		}
	}

	private boolean confirmOverwrite(final File file) {
		return checkOverwrite(file, getParentComponent(), extension);
	}

	

	/** verbose, message will be shown */
	public static boolean checkOverwrite(final File file, final Component parentComponent, final String extension) {
		// A missing target needs no prompt and yields true. A yes answer deletes the target and
		// creates it again empty; if deletion fails or anything throws, an error dialog is shown
		// and the result is false.
		if(targetExists(file, extension)){
			final File withExt = withExtension(file, extension);
			int answer = JOptionPane.showConfirmDialog(parentComponent,
					Messages.getString("filelocator.qu.file.exists", withExt.getAbsolutePath()), //$NON-NLS-1$
					Messages.getString("filelocator.ti.file.exists"), JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE);
			if(answer != JOptionPane.YES_OPTION)
				return false;
			try {
				if(!withExt.delete())
					throw new IOException("Could not delete");
				withExt.createNewFile();
			} catch (Throwable e) {
				SwingHelpers.showErrorDialog(Messages.getString("filelocator.er.overwrite.failed"), getWriteErrorMessage());
				return false;
			}
			return true;
		}
		else
			return true;
	}
	

	/** verbose, message will be shown */
	public boolean checkDeleteFiles(final File targetDir, final List<String> filenamesToDelete) {
		return confirmDeleteFiles(targetDir, filenamesToDelete, getParentComponent());
	}
	
	/** verbose, message will be shown */
	public static boolean confirmDeleteFiles(final File targetDir, final List<String> filenamesToDelete, final Component parentComponent) {
		// Only names that exist under targetDir are listed; with none, it returns true without
		// asking. After one yes for the whole list, each file is deleted, retrying after any
		// failure until it goes or the user answers No. A No shows a cancel notice and returns
		// false, while earlier deletions stay done.
		final List<String> filesToDelete = new ArrayList<>();
		for (String filename : filenamesToDelete) {
			if(new File(targetDir, filename).exists())
				filesToDelete.add(filename);
		}

		if(filesToDelete.isEmpty())
			return true;
		
		int answer = JOptionPane.showConfirmDialog(parentComponent,
				SwingHelpers.createListPanel(filesToDelete, Messages.getString("filelocator.qu.files.delete"), Formatter.DEFAULT), //$NON-NLS-1$
				Messages.getString("filelocator.ti.file.exists"), JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE);
		if(answer != JOptionPane.YES_OPTION)
			return false;
		
		for(String filename : filesToDelete) {
			final File toDelete = new File(targetDir, filename);
			
			boolean deleted = false;
			do {
				try {
					deleted = toDelete.delete();
					if(!deleted)
						throw new IOException("Could not delete");
				} catch (Throwable e) {
					answer = JOptionPane.showConfirmDialog(parentComponent,
							getDeleteErrorMessage(filename) + "\n\n" + Messages.getString("filelocator.qu.files.delete.retry"), //$NON-NLS-1$
							Messages.getString("filelocator.ti.file.exists"), JOptionPane.YES_NO_OPTION, 
							JOptionPane.QUESTION_MESSAGE);
					// Only an explicit No stops the loop; any other answer retries the same file.
					if(answer == JOptionPane.NO_OPTION){
						SwingHelpers.showErrorDialog(Messages.getString("filelocator.delete.cancelled"), Messages.getString("filelocator.delete.cancelled"));
						return false;
					}
				}
			} while(!deleted);
		}
		
		return true;
			
	}

	private static String getDeleteErrorMessage(String filename) {
		if(DesktopIntegration.isWindows())
			return Messages.getString("filelocator.er.could.not.delete.win", filename); //$NON-NLS-1$
		else
			return Messages.getString("filelocator.er.could.not.delete", filename); //$NON-NLS-1$
	}

	public static String getWriteErrorMessage(){
		if(DesktopIntegration.isWindows())
			return Messages.getString("filelocator.er.windows.file.locked"); //$NON-NLS-1$
		else
			return Messages.getString("filelocator.er.could.not.write"); //$NON-NLS-1$
	}

	private FileFilter createFileFilter() {
		return new ExtensionFileFilter(this);
	}

	/**
	 * Directories always pass so the user can navigate; files pass only with an extension that
	 * loosely equals the configured one, so files without an extension are hidden.
	 */
	boolean acceptFile(final File file) {
		if(file.isDirectory())
			return true;
		final String fileExtension = getFileExtension(file);
		return fileExtension == null ? false : Messages.equalsLoosely(extension, fileExtension);
	}

	private FilenameFilter createFilenameFilter() {
		return (file, name) -> acceptFile(new File(file, name));
	}

	private String getDialogTitle() {
		final String title;
		if (isDirectoryMode()) {
			if (isOpenMode())
				title = Messages.getString("filelocator.choose.src.dir"); //$NON-NLS-1$
			else
				title = Messages.getString("filelocator.choose.target.dir"); //$NON-NLS-1$
		} else {
			if (isOpenMode())
				title = Messages.getString("filelocator.choose.src.file"); //$NON-NLS-1$
			else
				title = Messages.getString("filelocator.choose.target.file"); //$NON-NLS-1$
		}
		return title;
	}

	private boolean isOpenMode() {
		return chooserType == FileDialogMode.OPEN_DIR || chooserType == FileDialogMode.OPEN_FILE;
	}

	private boolean isSaveMode() {
		return !isOpenMode();
	}

	protected boolean isDirectoryMode() {
		return chooserType == FileDialogMode.OPEN_DIR
				|| chooserType == FileDialogMode.SAVE_DIR;
	}

	/**
	 * Ignores null, a missing file in OPEN_FILE and a directory in file modes, logging each case
	 * at FINE.
	 */
	protected void handleSelectedFile(File selectedFile) {
		if (selectedFile == null) {
			LOGGER.log(Level.FINE, "selectedFile is null");
			return;
		}

		if (isOpenMode() && !isDirectoryMode() && !selectedFile.exists()) {
			LOGGER.log(Level.FINE, "File " + selectedFile + " does not exist");
			return;
		}
		
		if ((!isDirectoryMode()) && selectedFile.isDirectory()) {
			LOGGER.log(Level.FINE, "looking for a file, selected a directory");
			return;
		}

		String filePath = selectedFile.getAbsolutePath();

		// Directory modes store the parent when a plain file was picked.
		if (isDirectoryMode() && !selectedFile.isDirectory())
			filePath = selectedFile.getParentFile().getAbsolutePath();

		// Save targets get the extension enforced: for extension csv, "report" becomes
		// "report.csv" and "report.txt" becomes "report.txt.csv".
		if (extension != null && chooserType == FileDialogMode.SAVE_FILE) {
			final String fileExtension = getFileExtension(selectedFile);

			if (fileExtension == null)
				filePath += "." + extension; //$NON-NLS-1$
			else if (!Messages.equalsCollated(fileExtension,
					extension)) {

					final String name = selectedFile.getName();
					if (name.endsWith("." + extension))
							filePath = new File(selectedFile.getParentFile(),
									name).getAbsolutePath();
					else
						filePath = new File(selectedFile.getParentFile(), name
								+ "." + extension).getAbsolutePath();
			}
		}

		updateDisplay(new File(filePath), false);
		if (actionListener != null) {
			LOGGER.log(Level.FINE, "Calling ActionListener");
			// Listeners receive this selector as the source, with id 0 and an empty command.
			actionListener.actionPerformed(new ActionEvent(this, 0, "")); //$NON-NLS-1$
		}
	}

	/**
	 * A null file clears selectedPath and shows the not-chosen text only when forced or clearable;
	 * otherwise the old selection stays. A real file shows its path shortened to 50 characters,
	 * with the full path as the tooltip.
	 */
	public void updateDisplay(final File selectedFile, boolean force) {
		if(selectedFile == null){
			if(force || isClearable()) {
				selectedPath = null;
				pathLabel.setText(Messages.getString("filelocator.not.choosen")); //$NON-NLS-1$
				pathLabel.setToolTipText(null);
			}
		}
		else {
			selectedPath = selectedFile.getAbsolutePath();
			pathLabel.setText(Stuff.shortenPath(selectedPath, 50, fileSeparator));
			pathLabel.setToolTipText(selectedPath);
		}
	}

	protected boolean isClearable() {
		return true;
	}

	/** Returns an error message, an empty string for a silent rejection, or null if the path is acceptable. */
	private String validatePath(final String filePath) {
		if (Stuff.isEmpty(filePath, true))
			if(isDirectoryMode())
				
				return Messages.getString("filelocator.er.nodirchosen"); //$NON-NLS-1$
			else
				return Messages.getString("filelocator.er.nofilechosen"); //$NON-NLS-1$

		else {
			final File file = new File(filePath);

			// In file modes a directory is rejected and a parent must exist. Saving needs a
			// writable parent, and an existing target passes only if it is writable and already
			// confirmed; otherwise the empty string rejects it silently. Opening needs an
			// existing, readable file.
			if (isDirectoryMode() == false) {
				if (file.isDirectory()) {
					return Messages.getString("filelocator.er.dirnotfile"); //$NON-NLS-1$
				}
				final File parentFile = file.getParentFile();
				if (parentFile == null)
					return Messages.getString("filelocator.er.parentnull"); //$NON-NLS-1$
				else if (isSaveMode()) {
					if (!parentFile.canWrite()) {
						return Messages.getString("filelocator.er.dirnotwritable"); //$NON-NLS-1$
					}
					else if(targetExists(file, extension)){
						if(!canWriteTarget(file, extension))
							return "";
						else if(!overwriteConfirmed)
							return "";
					}
				} else if (!file.exists()) {
					return Messages.getString("filelocator.er.filedoesnotexist"); //$NON-NLS-1$
				} else if (!file.canRead()) {
					return Messages.getString("filelocator.er.filenotreadable"); //$NON-NLS-1$
				}
			} else if (!file.exists()) {
				return Messages.getString("filelocator.er.dir.doesnotexist"); //$NON-NLS-1$
			} else {
				String fileToCheck = filePath;
				if (file.isDirectory() == false) {
					String parent = "";
					final File parentFile = file.getParentFile();
					if (parentFile == null)
						return Messages.getString("filelocator.er.parentnull"); //$NON-NLS-1$
					else
						parent = parentFile.getAbsolutePath();
					fileToCheck = parent;
				}
				if (isOpenMode() && !Stuff.canReadDirectory(fileToCheck)) {
					return Messages.getString("filelocator.er.dirnotreadable"); //$NON-NLS-1$
				} else if (isSaveMode() && !Stuff.canWriteDirectory(fileToCheck))
					return Messages.getString("filelocator.er.dirnotwritable"); //$NON-NLS-1$
			}
		}
		return null;
	}

	public static String getFileExtension(File selectedFile) {
		return extractExtension(selectedFile.getName());
	}
	
	/**
	 * Returns the lowercased text after the last dot, or null when the dot is first, last or
	 * missing: "a.TXT" gives "txt", while ".profile" and "a." give null.
	 */
	public static String extractExtension(String fileName){
		String result = null;
		int pos = fileName.lastIndexOf('.');
		if(pos > 0 && pos < fileName.length() - 1) {
			
			result = Messages.toLowerCaseLocale(fileName.substring(pos + 1));
		}
		return result;
	}
		
	/**
	 * The extension with its dot, as a file suffix: "a.PNG" gives ".png"; null without an
	 * extension, see {@link #extractExtension(String)}.
	 */
	public static String getExtension(String fileName) {
		String extension = extractExtension(fileName);
		return extension == null ? null : "." + extension;
	}

	public static String getNameWithoutExtension(File file){
		return removeExtension(file.getName());
	}
	
	/**
	 * Cuts at the last dot unless it is the final character; a leading dot counts here, so
	 * ".profile" gives an empty string, "a.b.c" gives "a.b" and "a." stays unchanged.
	 */
	public static String removeExtension(String fileName){
		if(Stuff.isEmpty(fileName, true))				
			throw new IllegalArgumentException("fileName must not be empty or null:"+fileName);
		
		int pos = fileName.lastIndexOf('.');
		if(pos >= 0 && pos < fileName.length() - 1) {

			fileName = fileName.substring(0, pos);
		}
		return fileName;
	}
	
	public JButton getChooseButton() {
		return chooseButton;
	}

	public JLabel getLabel() {
		return pathLabel;
	}

	public void setControlsVisible(boolean visible) {
		chooseButton.setVisible(visible);
		pathLabel.setVisible(visible);
	}

	/**
	 * Goes through getSelectedFile, so it may validate and show overwrite or delete prompts.
	 */
	public String getSelectedPath() {
		final File selectedFile = getSelectedFile();
		return selectedFile == null ? null : selectedFile.getAbsolutePath(); 
	}

	public void setFilesToDeleteSupplierFromArg(OverwritableFiles filesToDeleteSupplier){
		if(chooserType != FileDialogMode.SAVE_DIR)
			throw new IllegalStateException("setFilesToDeleteSupplier should only be used with type == SAVE_DIR");
		this.filesToDeleteSupplier = filesToDeleteSupplier;
	}
	
	/**
	 * Returns null when cancelled and clearable, or when validatePath reports anything, including
	 * the silent empty rejection. For an existing SAVE_FILE target it rechecks writability and
	 * confirmation and clears accepted. For SAVE_DIR with a supplier, it first asks to delete the
	 * listed files that exist.
	 */
	public File getSelectedFile() {
		if(cancelled && isClearable())
			return null;
			
		final String bad = validatePath(selectedPath);
		if(!Stuff.isNullOrEmpty(bad))
			return null;
		
		final File file = new File(selectedPath);
		if(chooserType == FileDialogMode.SAVE_FILE && targetExists(file, extension)){
			if(!canWriteTarget(file, extension))
				overwriteConfirmed = false;
			
			if(!accepted && !overwriteConfirmed)
				overwriteConfirmed = confirmOverwrite(file);
			
			accepted = false;
			
			if(overwriteConfirmed == false)
				return null;
		}
		
		if(chooserType == FileDialogMode.SAVE_DIR
				&& filesToDeleteSupplier != null){
			if(checkDeleteFiles(file, filesToDeleteSupplier.getFilenamesToDeleteAndOverwrite()) == false)
				return null;
		}
		
		return file;
	}
	
	/**
	 * Tests the name with the extension appended when missing, which is the same name targetExists
	 * looks at.
	 */
	private static boolean canWriteTarget(final File file, final String extension) {
		if(extension != null && !file.getName().endsWith("." + extension))
			return new File(file.getParent(), file.getName() + "." + extension).canWrite();
		return file.canWrite();
	}	
	
	private static boolean targetExists(final File file, final String extension) {
		return (withExtension(file, extension)).exists();
	}
	
	/**
	 * Appends the extension unless the name already ends with it, checked case-sensitively: "out"
	 * with csv gives out.csv, and "out.csv" stays as it is.
	 */
	private static File withExtension(final File file, final String extension) {
		return extension == null || file.getName().endsWith("." + extension) ? file : new File(file.getParent(), file.getName() + "." + extension);
	}



	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	/**
	 * Only directory selectors may ask; file selectors get an IllegalArgumentException.
	 */
	public boolean isValidDirectory() {
		if(isDirectoryMode())
			return Stuff.isExistingDirectory(getSelectedPath());
		else
			throw new IllegalArgumentException("Must be directory chooser!");
	}

	public void resetFlags() {
		// Clears all three flags, so the next getSelectedFile treats the path as neither accepted
		// nor confirmed.
		accepted = overwriteConfirmed = cancelled = false;
	}

	public void clearSelection() {
		// Forced, so even a non-clearable selector drops its path.
		updateDisplay(null, true);
	}



}
