/*
 * A dialog that lists and then cleans recognition output in one of two modes fixed at
 * construction. One mode deletes all files of the REC processing stages; the other moves the input
 * directory's entries into a timestamped folder under its backup subfolder. createContent builds
 * the panel once, doAction fills it with the files that would be affected, checkPreconditions
 * blocks the run when nothing applies, and getAction hands a CleanupTask to the framework. The
 * task and CleanupFinishedListener share this dialog's moveToArchive flag, failedFiles list and
 * cached archive directory.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class PaperCleanupDialog extends ActionDialog {

    private final static Logger logger = Logger.getLogger(PaperCleanupDialog.class.getName());
    boolean moveToArchive;
    /**
     * Filled by CleanupTask with the files it could not delete or move, and read by
     * CleanupFinishedListener after the run.
     */
    List<File> failedFiles = new ArrayList<>();
    private TextArea fileListArea;
    private Box panel;
    private ScanDirectories directories = Application.getScanDirectories();
    /**
     * Cached so that the directory shown in doAction is the one CleanupTask later moves files
     * into.
     */
    private File archiveDir;
    private JLabel archiveLabel;
    /**
     * Run in the order added, after the cleanup task has finished and its own listener has run.
     */
    private final List<ActionFinishedListener> finishedListeners = new ArrayList<>();

    public PaperCleanupDialog(boolean moveToArchive) {
        super(Messages.getString("reco.bt.clean.up.src.dir"));
        this.moveToArchive = moveToArchive;
    }

    /**
     * The input directory's backup subfolder; the listings skip it, so files already archived are
     * never listed or moved again.
     */
    private File getBackupDir() {
        return new File(getInputDir(), "backup");
    }

    private File getInputDir() {
        return directories.getDir(ProcessingStage.INPUT);
    }


    @Override
    public JButton getDefaultButton() {
        return cancelButton;
    }

    private List<File> listImageFiles() {
        List<File> list = new ArrayList<>();
        collectFiles(ProcessingStage.IMAGE, list, false, true);
        return list;
    }

    /**
     * Top-level entries of the input directory, with no filter; with deep, the entries of each
     * kept subdirectory are added as well.
     */
    List<File> listInputFiles(boolean deep) {
        List<File> list = new ArrayList<>();
        collectFilesRecursive(getInputDir(), null, list, deep, false);
        return list;
    }

    /**
     * With onlyUploaded, only the UPLOADED stage is listed; otherwise every stage whose type is
     * REC. Directories are included even when empty.
     */
    List<File> listRecFiles(boolean onlyUploaded) {
        List<File> list = new ArrayList<>();
        if (onlyUploaded) {
            collectFiles(ProcessingStage.UPLOADED, list, false, true);
        } else {
            for (ProcessingStage stage : ProcessingStage.values()) {
                if (stage.getType() == DirectoryKind.REC) {
                    collectFiles(stage, list,false, true);
                }
            }
        }
        return list;
    }

    private void collectFiles(ProcessingStage stage, List<File> list, boolean deep, boolean includeDirs) {
        collectFilesRecursive(directories.getDir(stage), stage.getFileFilter(), list, deep, includeDirs);
    }


    /**
     * Appends the entries of dir that pass the filter, or all entries for a null filter; a null
     * dir or a failed listing adds nothing. Without includeDirs, empty subdirectories are dropped.
     * With deep, each kept directory is searched exactly one more level, since the recursive call
     * passes deep false and includeDirs true.
     */
    private void collectFilesRecursive(File dir, FilenameFilter filter, List<File> list, boolean deep, boolean includeDirs) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.equals(getBackupDir())) {
                final boolean isDir = file.isDirectory();
                boolean isEmpty = false;
                if (isDir && !includeDirs) {
                    File[] fileList = file.listFiles();
                    isEmpty = (fileList == null) || (fileList.length == 0);
                }
                if (!isEmpty) {
                    list.add(file);
                    if (deep && isDir) {
                        collectFilesRecursive(file, filter, list, false, true);
                    }

                }
            }
        }
    }

    @Override
    public String getErrorMessage() {
        return checkPreconditions();
    }

    /**
     * Returns the message of the first failing check, or null when the run may proceed; in archive
     * mode at least one uploaded file is required before anything else is checked.
     */
    public String checkPreconditions() {
        if (moveToArchive) {
            if (listRecFiles(true).isEmpty()) {
                return Messages.getString("paperappcleanupactiondialog.er.upload.first");
            }
            if (listRecFiles(false).isEmpty() && listImageFiles().isEmpty()) {
                return Messages.getString("paperappcleanupactiondialog.er.no.files");
            }
        } else {
            if (listRecFiles(false).isEmpty()) {
                return Messages.getString("paperappcleanupactiondialog.no.rec.files");
            }
        }
        return null;
    }

    @Override
    public ActionTask getAction() {
        // A new task and listener are created on each call, and both are bound to this dialog's
        // shared state.
        CleanupTask task = new CleanupTask(this);
        final CleanupFinishedListener cleanupFinished = new CleanupFinishedListener(this);
        task.setFinishedListener(() -> {
            cleanupFinished.actionFinished();
            finishedListeners.forEach(ActionFinishedListener::actionFinished);
        });
        return task;
    }

    /**
     * Adds a callback that runs once a cleanup has finished.
     */
    public void addFinishedListener(ActionFinishedListener listener) {
        finishedListeners.add(listener);
    }

    /**
     * Same as {@link #addFinishedListener(ActionFinishedListener)}.
     */
    public void setCleanupListener(ActionFinishedListener listener) {
        addFinishedListener(listener);
    }

    /**
     * Same as {@link #addFinishedListener(ActionFinishedListener)}.
     */
    public void setOnFinished(ActionFinishedListener listener) {
        addFinishedListener(listener);
    }

    @Override
    public String getName() {
        if (moveToArchive) {
            return Messages.getString("paperappcleanupactiondialog.name.archive");
        }
        return Messages.getString("reco.bt.clean.up.src.dir");
    }

    /**
     * The tooltip of the button that opens this dialog: the dialog's name, which says what it does.
     */
    public String getTooltip() {
        return getName();
    }

    @Override
    public void doAction() {
        // Needs createContent to have run first, because it writes to fileListArea and, in archive
        // mode, to archiveLabel.
        StringBuffer sb = new StringBuffer();
        if (moveToArchive) {
            appendPaths(listInputFiles(true), sb);
            // Passing true picks a fresh timestamped directory each time the list is shown, and
            // CleanupTask then reuses it.
            archiveLabel.setText(HtmlTags.wrapHtml(Messages.getString("paperappcleanupactiondialog.la.archivedir", new Object[]{ getArchiveDir(true)})));
        } else {
            appendPaths(listRecFiles(false), sb);
        }
        fileListArea.setText(sb.toString());
    }

    private static void appendPaths(List<File> files, StringBuffer sb) {
        for (File file : files) {
            sb.append(file.getAbsolutePath());
            if (file.isDirectory()) {
                sb.append(FileSelector.fileSeparator);
            }
            sb.append("\n");
        }
    }

    @Override
    public String getActionText() {
        return getName();
    }

    @Override
    public JComponent createContent() {
        // The panel is built once and reused; the archive label exists only in archive mode.
        if (panel == null) {
            panel = Box.createVerticalBox();

            fileListArea = GuiFactory.createTextArea(20, 50, null);
            fileListArea.setEditable(false);
            JScrollPane fileListScrollPane = GuiFactory.createScrollPane((Component) fileListArea);

            if (moveToArchive) {
                archiveLabel = GuiFactory.createLabel();
                panel.add(GuiFactory.createBox(archiveLabel));
            } else {
                panel.add(GuiFactory.createBox(GuiFactory.createTextLabel(Messages.getString("reco.clean.up.info"))));
            }
            panel.add(Box.createVerticalStrut(10));
            panel.add(GuiFactory.createBox(fileListScrollPane));
        }
        return panel;
    }

    /**
     * Names a subfolder of backup after the current time. Without recreate the cached value is
     * kept, and a new one is made only when none exists yet.
     */
    File getArchiveDir(boolean recreate) {
        if (archiveDir == null || recreate) {
            archiveDir = new File(getBackupDir(), Stuff.formatTimestamp(new Date()));
        }
        return archiveDir;
    }
}
