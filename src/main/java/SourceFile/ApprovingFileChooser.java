/*
 * A file chooser that, when pathMode is set, is used to pick directories: each directory change
 * puts "." into the name box, and getSelectedFile strips the trailing separator and "." again.
 * approveSelection runs getSelectedFile and, when checkNames is set on Windows, refuses paths that
 * are too long or names with characters that FileSelector.stripInvalidChars would remove.
 */
package SourceFile;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class ApprovingFileChooser extends JFileChooser {

    /**
     * When true, the chooser returns directories, and approveSelection uses the shorter limit of
     * 160 characters instead of 260.
     */
    private boolean pathMode;
    /**
     * Enables the length and character checks in approveSelection; they run only when
     * DesktopIntegration.isWindows() also holds.
     */
    private boolean checkNames;

    public ApprovingFileChooser(boolean pathMode, boolean checkNames) {
        this.pathMode = pathMode;
        this.checkNames = checkNames;
    }

    public ApprovingFileChooser(String lastDir, boolean pathMode, boolean checkNames) {
        super(lastDir);
        this.pathMode = pathMode;
        this.checkNames = checkNames;
    }

    @Override
    public File getSelectedFile() {
        File selected = super.getSelectedFile();
        if (selected == null) {
            return null;
        }
        String path = selected.getAbsolutePath();
        /*
         * In path mode, setCurrentDirectory puts "." into the file name box (see below);
         * a trailing separator followed by "." is stripped so the directory itself is returned.
         */
        String end = FileSelector.fileSeparator + ".";
        // The last two characters, the separator and the dot, are cut off, so a directory path
        // followed by a separator and "." becomes the directory path itself.
        if (path.endsWith(end)) {
            path = path.substring(0, path.length() - 2);
            selected = new File(path);
        }
        return selected;
    }

    /**
     * In path mode, puts "." into the file name box whenever the directory changes.
     */
    @Override
    public void setCurrentDirectory(File currentDirectory) {
        super.setCurrentDirectory(currentDirectory);
        if (!pathMode) {
            return;
        }
        FileChooserUI fcui = getUI();
        // Only BasicFileChooserUI offers setFileName, so any other UI keeps its name box
        // unchanged.
        if (fcui instanceof BasicFileChooserUI) {
            ((BasicFileChooserUI) fcui).setFileName(".");
        }
    }

    @Override
    public void approveSelection() {
        if (checkNames && DesktopIntegration.isWindows()) {
            File f = getSelectedFile();
            if (f != null) {
                int maxlength;
                String title, text;
                if (pathMode) {
                    maxlength = 160;
                    title = Messages.getString("filelocator.er.ti.pathtoolong");
                    text = Messages.getString("filelocator.er.pathtoolong", 160);
                } else {
                    maxlength = 260;
                    title = Messages.getString("filelocator.er.ti.filenametoolong");
                    text = Messages.getString("filelocator.er.filenametoolong", 260);
                }
                // Returning without calling super.approveSelection leaves the dialog open, so the
                // user can correct the entry.
                if (f.getAbsolutePath().length() > maxlength) {
                    SwingHelpers.showErrorDialog(title, text);
                    return;
                }
                // getSelectedFile is the override, so in path mode the name checked is that of the
                // directory, not ".".
                String fname = getSelectedFile().getName();
                // Any character removed by stripInvalidChars makes the stripped name shorter,
                // which is taken as an illegal name.
                if (FileSelector.stripInvalidChars(fname).length() != fname.length()) {
                    SwingHelpers.showErrorDialog(Messages.getString("filelocator.er.ti.illegalchars"),
                            Messages.getString("filelocator.er.illegalchars"));
                    return;
                }
            }
        }
        super.approveSelection();
    }
}
