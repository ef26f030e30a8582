package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;

/**
 * Keeps a chooser's last path in Config under a key built as prefix + keyName + suffix, e.g.
 * "file.import" or, per evaluation, "file.import.eval.7".
 */
public class ScanInputFileSetting extends FileSelector {

  private String keyName;
  String keyPrefix;
  String keySuffix = "";
  private boolean clearable = true;
  private File lastDir;

  public ScanInputFileSetting(final FileDialogMode mode, @NonNls final String keyName) {
    super(mode);
    this.keyName = keyName;
    createFileFilter();
  }

  public ScanInputFileSetting(FileDialogMode mode, @NonNls String keyName, Component dialogParent) {
    super(mode, dialogParent, "");
    this.keyName = keyName;
    createFileFilter();
  }

  /**
   * Only file modes are accepted here; a directory mode throws after the delegated constructor has
   * already run.
   */
  public ScanInputFileSetting(final FileDialogMode mode, final String title, @NonNls final String keyName) {
    this(mode, title, keyName, "", null);
    if (isDirectoryMode()) {
      throw new IllegalArgumentException("Cannot be a DIR");
    }
  }

  public ScanInputFileSetting(final FileDialogMode mode, final String title, @NonNls final String keyName, String description) {
    this(mode, title, keyName, description, null);
  }

  public ScanInputFileSetting(final FileDialogMode mode, final String title, @NonNls final String keyName, String description, Component dialogParent) {
    this(mode, title, keyName, description, null, dialogParent);
  }

  public ScanInputFileSetting(final FileDialogMode mode, final String title, @NonNls final String keyName, Component dialogParent) {
    this(mode, title, keyName, "", null, dialogParent);
  }

  public ScanInputFileSetting(final FileDialogMode mode, final String title, @NonNls final String keyName, final String description, String fileName, Component dialogParent) {
    super(mode, title, description, dialogParent, fileName);
    this.keyName = keyName;
    createFileFilter();
  }

  /**
   * Config key for the remembered path; keyPrefix and keySuffix are set by createFileFilter, so
   * this is only meaningful after construction.
   */
  protected String resolveInitialFile() {
    return keyPrefix + keyName + keySuffix;
  }

  /**
   * Must run in every constructor after keyName is set, because resetToInitialPath reads the key
   * built here.
   */
  private void createFileFilter() {
    if (isDirectoryMode())
      keyPrefix = "dir.";
    else keyPrefix = "file.";


    // Assign suffix
    if (createFilenameFilter()) {
      // Scopes the remembered path to the open database's evaluation id, so each evaluation keeps
      // its own start directory.
      keySuffix = String.format(".eval.%d", Application.getDatabase().getId());
    } else {
      keySuffix = "";
    }
    resetToInitialPath();
  }

  /**
   * True only when per-evaluation keys are switched on in Config, a database is open and
   * chooseWithFileDialog is false, which it always is here.
   */
  private boolean createFilenameFilter() {
    return !chooseWithFileDialog()
        && Application.hasDatabase()
        && Config.getBoolean("scaninput.per.eval", false);
  }

  boolean chooseWithFileDialog() {
    return false;
  }

  /**
   * Searches for a valid startup-directory for selecting the input files.
   */
  @Override
  public String getInitialPath() {
    // Without a key name nothing is remembered, so the base class decides.
    if (keyName == null) {
      return super.getInitialPath();
    }
    // the remembered path is not used in this mode
    if (KlausApplication.shouldStartInExamDir()) {
      return null;
    }
    String configured = Config.getString(resolveInitialFile());
    // If no Directory has been specified, then do not use a start-directory:
    if (configured == null) {
      return null;
    }
    // With a preset fileName, the remembered path only supplies the directory: "/a/b/old.csv" with
    // fileName "new.csv" gives "/a/b/new.csv".
    if (Stuff.isEmpty(fileName)) {
      return configured;
    } else {
      File f = new File(configured);
      File dir = f.getParentFile();
      File initialFile = new File(dir, fileName);
      return initialFile.getAbsolutePath();
    }
  }

  @Override
  protected void handleSelectedFile(File selected) {
    super.handleSelectedFile(selected);

    // Remember the directory chosen:
    if (keyName == null) {
      return;
    }
    // Same condition as in getInitialPath, so a path is never stored that would never be read.
    if (KlausApplication.shouldStartInExamDir()) {
      // don't change default path
      return;
    }
    if (selectedPath != null) {
      Config.setString(resolveInitialFile(), selectedPath);
    }
  }


  @Override
  protected JButton createChooseButton() {
    return GuiFactory.createButton(Messages.getString("filelocator.bt.choose"));
  }

  @Override
  protected JLabel createLabel() {
    return GuiFactory.createLabel();
  }

  @Override
  protected File getDefaultFile() {
    // A directory kept by getDeleteErrorMessage wins over the current file's directory and the
    // data directory.
    if (lastDir != null) {
      return lastDir;
    }
    File currentFile = Application.getCurrentFile();
    return ((currentFile != null) ? currentFile.getParentFile() : DesktopIntegration
                                                                    .getDataDir());
  }


  @Override
  protected Frame getOwnerFrame() {
    return Application.getMainFrame();
  }

  public IconButton chooseWithSwingChooser() {
    return (IconButton)super.getChooseButton();
  }

  @Override
  protected boolean isClearable() {
    return clearable;
  }

  public void setClearable(boolean clearable) {
    this.clearable = clearable;
  }

  /**
   * Remembers the directory in which the chooser starts: the directory of the
   * initial path if there is one, else the given path, as long as it is an existing directory.
   */
  public void getDeleteErrorMessage(String path) {
    // getInitialPath is read from Config on each call, so it is evaluated twice here.
    File file;
    if (getInitialPath() != null) {
      file = new File(getInitialPath()).getParentFile();
    } else {
      file = new File(path);
    }
    // A missing or non-directory path clears lastDir, so getDefaultFile falls back to the current
    // file or data directory.
    if (file.exists() && file.isDirectory()) {
      lastDir = file;
    } else {
      lastDir = null;
    }
  }

  /**
   * @return the chosen path, or null
   */
  public String getPath() {
    return getSelectedPath();
  }

  /**
   * @return the chosen file, or null
   */
  public File getFile() {
    return getSelectedFile();
  }

  public File getDirectory() {
    return getSelectedFile();
  }

  public File getSelection() {
    return getSelectedFile();
  }

  /**
   * Shows the path as chosen; null clears the choice.
   */
  public void setPath(String path) {
    updateDisplay(Stuff.isEmpty(path) ? null : new File(path), true);
  }

  public void setDirectory(String path) {
    setPath(path);
  }

  public void setFile(File file) {
    updateDisplay(file, true);
  }

  public void setDefaultName(String name) {
    setFileName(name);
  }

  /**
   * Opens the dialog to choose the file or folder.
   */
  public void choose() {
    runSelection();
  }

  /**
   * Opens the dialog to choose the file.
   *
   * @return the chosen file, or null if none was chosen
   */
  public File chooseFile() {
    runSelection();
    return getSelectedFile();
  }

  public void showDialog() {
    runSelection();
  }

  public void showChooser() {
    runSelection();
  }

  public void show() {
    runSelection();
  }

  /**
   * Drops the last choice and opens the dialog for a new one; a cancelled dialog leaves none.
   */
  public void resetSelection() {
    clearSelection();
    runSelection();
  }

  /**
   * Drops the last choice and opens the dialog for a new one; a cancelled dialog leaves none.
   */
  public void clear() {
    clearSelection();
    runSelection();
  }

  public void reset() {
    clearSelection();
  }

  /**
   * Shows the remembered path (or none) again.
   */
  public void resetPath() {
    resetToInitialPath();
  }

  public void load() {
    resetToInitialPath();
  }

  /**
   * Opens the dialog at the remembered path; a cancelled dialog leaves no path chosen.
   */
  public void loadPath() {
    resetToInitialPath();
    runSelection();
  }

  public void initDialog() {
    resetToInitialPath();
  }

  /**
   * Remembers the chosen path as the start of the next choice.
   */
  public void applyPath() {
    if (keyName != null && selectedPath != null && !KlausApplication.shouldStartInExamDir()) {
      Config.setString(resolveInitialFile(), selectedPath);
    }
  }

  public void commitInput() {
    applyPath();
  }

  /**
   * @return the label that shows the chosen path
   */
  public JLabel getPathField() {
    return getLabel();
  }

  public JLabel getField() {
    return getLabel();
  }

  public JLabel getTextField() {
    return getLabel();
  }

  public JLabel getInputComponent() {
    return getLabel();
  }

  /**
   * @return the button that opens the dialog
   */
  public JButton getButton() {
    return getChooseButton();
  }

  public JButton getSecondaryComponent() {
    return getChooseButton();
  }

  /**
   * Enables the path field only; the choose button stays usable (the scan folder view disables
   * the field and has no other way to pick its folder).
   */
  public void setEnabled(boolean enabled) {
    getLabel().setEnabled(enabled);
  }

  /**
   * Lets the listener hear each choice made in the dialog.
   */
  public void setChangeListener(ValueChangeListener listener) {
    setSubmitListener(listener::valueChanged);
  }

  /**
   * @return the extension of the file's name, e.g. "pdf"
   */
  public static String getFileType(File file) {
    return getFileExtension(file);
  }

  public static String getMimeType(File file) {
    return MimeTypes.getMimeType(file);
  }

  /**
   * @return the file's name without its extension
   */
  public static String nameFromFile(File file) {
    return getNameWithoutExtension(file);
  }

  /**
   * @return the file's name with its folder, for messages
   */
  public static String describeFile(File file) {
    File dir = file.getAbsoluteFile().getParentFile();
    return dir == null ? file.getName() : file.getName() + " (" + dir.getPath() + ")";
  }
}
