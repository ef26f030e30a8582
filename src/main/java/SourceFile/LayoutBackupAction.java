/*
 * Dialog that offers to save an evaluation's layout backup to a zip file or to delete it.
 * createContent builds the panel from four parts. A message comes first. A file chooser follows;
 * picking a file through it, via LayoutSaveFileAction, sets saveFile and enables the save button.
 * The save button runs LayoutBackupSaveTask, and a delete button asks for confirmation before
 * LayoutBackupDeleteAction runs. The helpers reach back through saveFile, saveButton and
 * getLayoutEvaluation. saveButton is assigned only in createContent, so createContent must run
 * before doAction or a file selection uses it.
 */
package SourceFile;

import java.io.File;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.NonNls;

class LayoutBackupAction extends DataDialog<Evaluation> {

    /**
     * German dialog text saying that a backup of the online layout exists and that it can be
     * deleted or saved to a file.
     */
    @NonNls
    private static final String layoutMessage = "<html>"
            + HtmlTags.wrapParagraph("Es existiert eine Sicherungskopie für das Layout des Onlinefragebogens.")
            + HtmlTags.wrapParagraph("Sie können die gesicherten Daten entweder löschen oder in eine Datei speichern.")
            + HtmlTags.wrapParagraph("Wenn Sie umfangreiche Änderungen am Layout vorgenommen haben,<br>"
            + "speichern Sie bitte die Datei und setzen sich mit uns unter " + HtmlTags.wrapBold("support@vendor.example")
            + "<br>in Verbindung."
    )
            + "</html>";
    @NonNls
    private static final String deleteWarning = "<html>"
            + HtmlTags.wrapParagraph("Achtung: Die Sicherungskopie wird unwiderruflich gelöscht!")
            + "</html>";

    /**
     * Target zip for the save task; null until the chooser reports a file, and reset to null by
     * doAction.
     */
    File saveFile;
    /**
     * Both helpers are created with this dialog as their owner, so they read and write its fields.
     */
    private ActionTask saveTask = new LayoutBackupSaveTask(this);
    private LayoutBackupDeleteAction deleteAction = new LayoutBackupDeleteAction(this);
    IconButton saveButton;

    LayoutBackupAction() {
        super("Komplexes Layout sichern", Application.getMainFrame());
    }

    @Override
    public String check(Evaluation layout) {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        return null;
    }

    @Override
    public String getName() {
        return "Komplexes Layout sichern";
    }

    @Override
    public void doAction() {
        // Clears any earlier choice and disables saving until a new file is picked, with a tooltip
        // telling why.
        saveFile = null;
        saveButton.setEnabled(false);
        saveButton.setToolTipText("Kein Speicherort gewählt");
    }

    Evaluation getLayoutEvaluation() {
        // The evaluation this dialog holds as its value; both the save and delete helpers act on
        // it.
        return value;
    }

    @Override
    public String getActionText() {
        return "Komplexes Layout sichern";
    }

    @Override
    public String getOkText() {
        return "Schließen";
    }

    @Override
    public JComponent createContent() {
        saveButton = ComponentFactory.createCommandButton2(saveTask, "Speichern");
        final FileChooserField saveFileAction = new LayoutSaveFileAction(this, FileMode.SAVE_FILE, "zip", null, "onlineLayoutBefragung.zip");
        final MigPanel migPanel = new MigPanel(new LC().wrapAfter(1));
        migPanel.add(ComponentFactory.createLabel2(layoutMessage));
        // split(3) puts the chooser, its label and the save button on one row. wrapAfter(1) puts
        // every other component on its own row.
        migPanel.add(saveFileAction.chooseWithSwingChooser(), new CC().split(3));
        migPanel.add(saveFileAction.getLabel());
        migPanel.add(saveButton);
        // The delete action runs only after the user accepts the irreversible-deletion warning.
        migPanel.add(ComponentFactory.createActionButton(
                new ConfirmDialog2(deleteAction, deleteWarning, "Sicherung Löschen")
        ));
        return migPanel;
    }

    @Override
    public boolean hasCancelButton() {
        // Only the close button is shown.
        return false;
    }
}
