/*
 * A dialog that lists the file names of the selected guide entries and lets the user pick a target
 * directory, then hands the entries to a reused DownloadMultiPdfTask. The directory chooser is a
 * static field, so the task reads the chosen path from it while it runs. createContent builds the
 * fields that doAction fills, so it has to run first.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

public class DownloadMultiPdfPage extends DataDialog {

    private static final Logger logger = Logger.getLogger(HelpPerspectivePage.class.getName());
    private TextArea selectionArea;
    private GenericTextField targetDirField;
    /**
     * Static so DownloadMultiPdfTask can read the chosen path; each createContent call replaces
     * it.
     */
    static ScanInputFileSetting targetDirChooser;
    /**
     * Built on first use and kept, so later calls reuse the same task.
     */
    private DownloadMultiPdfTask action;

    public DownloadMultiPdfPage() {
        super(Messages.getString("downloadmultipdfdialog.name"));
    }

    @Nullable
    public String checkSelection(List<GuideEntry> value) {
        if (value == null || value.isEmpty()) {
            return Messages.getString("downloadmultipdfdialog.er.notapplicable");
        }
        return null;
    }

    @Override
    @Nullable
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        if (action == null) {
            action = new DownloadMultiPdfTask();
        }
        // The task's list is refreshed with the current selection on every call.
        action.setDownloads((List<GuideEntry>) value);
        return action;
    }

    @Override
    public String getName() {
        return Messages.getString("downloadmultipdfdialog.name");
    }

    @Override
    public String getImageIconName() {
        return "tb_download";
    }

    @Override
    public String getDetails() {
        return Messages.getString("downloadmultipdfdialog.tt");
    }

    @Override
    public void doAction() {
        // One file name per line, e.g. two entries give two lines.
        String txt = "";
        for (GuideEntry e : (List<GuideEntry>) value) {
            txt += e.getFileName() + "\n";
        }
        selectionArea.setText(txt);
        targetDirField.setText(targetDirChooser.getSelectedPath());
    }

    @Override
    public String getActionText() {
        return getName();
    }

    @Override
    public JComponent createContent() {
        // Three columns: label, target field and choose button.
        JPanel p = new MigPanel(new LC().wrapAfter(3));
        p.add(ComponentFactory.createLabel2("Ausgewählt:"), new CC().wrap());
        targetDirChooser = new ScanInputFileSetting(FileDialogMode.SAVE_DIR, "lfDir");
        // Keeps the read-only field in step with each new choice of directory.
        targetDirChooser.setChangeListener(
                () -> targetDirField.setText(targetDirChooser.getSelectedPath())
        );
        selectionArea = new TextArea(15, 0, null);
        selectionArea.setEditable(false);
        JScrollPane selRes = ComponentFactory.createScrollPane(selectionArea);
        selRes.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The text area spans the whole row and fills its width.
        p.add(selRes, new CC().span(3).split(3).growX().wrap());
        p.add(ComponentFactory.createLabel2("Zielverzeichnis"));
        targetDirField = new GenericTextField(50, 100, null);
        // Read-only, so the target directory can only be set through the chooser button.
        targetDirField.setEditable(false);
        targetDirField.setToolTipText(targetDirChooser.getSelectedPath());
        p.add(targetDirField, new CC().growX());
        p.add(targetDirChooser.getChooseButton());
        return p;
    }

    @Override
    @Nullable
    public String check(Object value) {
        return checkSelection((List<GuideEntry>) value);
    }
}
