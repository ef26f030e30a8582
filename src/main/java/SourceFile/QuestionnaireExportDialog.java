/*
 * Exports question catalogs to files in a chosen directory. doAction fills the catalog list with
 * every catalog of the database when none was set, shows the paper-settings option only when some
 * catalog has paper settings, and loads the option's stored value. getErrorMessage asks before
 * existing files are overwritten. getAction hands the directory, the option and the catalogs to
 * the exporter and then drops the list; setQuestionnaires lets a caller preset the catalogs.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog zum Exportieren von Fragebögen in XML-Dateien.
 */
public class QuestionnaireExportDialog extends ActionDialog {

    private JLabel paperSettingsLabel;
    private ListenedCheckBox paperSettingsCheckBox;
    /**
     * Fragebögen, die exportiert werden sollen.
     */
    private Vector<FragenkatalogQuestionCatalog> questionnaires;
    private QuestionnaireFileExporter exporter = new QuestionnaireFileExporter();
    private FileChooserField directoryChooser;

    public QuestionnaireExportDialog() {
        super("Fragebögen in Dateien exportieren");
    }

    
    @Override
    public String getErrorMessage() {
        File selectedDir = directoryChooser.getSelectedFile();
        if (selectedDir == null) {
            return "Bitte wählen Sie ein gültiges Verzeichnis.";
        }
        // Existing files are found from the map that QuestionnaireFileExporter.createFileMap
        // builds for the directory and the catalogs.
        Map<FragenkatalogQuestionCatalog, File> fileMap = QuestionnaireFileExporter.createFileMap(selectedDir, questionnaires);
        List<File> existingFiles = new ArrayList<>();
        for (File file : fileMap.values()) {
            if (file.exists()) {
                existingFiles.add(file);
            }
        }

        if (!existingFiles.isEmpty()) {
            // Sorted by path, so the list appears in a stable order.
            Collections.sort(existingFiles);
            StringBuilder message = new StringBuilder("<html>");
            message.append("Die folgenden Dateien existieren bereits und werden beim Export überschrieben:");
            message.append("<ul>");
            int numFiles = existingFiles.size();
            // At most nine names are listed, followed by a count of the rest; with exactly ten
            // files all ten are listed. Example: 12 files list 9 names and add "sowie 3 weitere
            // XML-Dateien".
            int max = 9;
            if (numFiles == 10) {
                max = 10;
            }
            for (int i = 0; i < max && i < numFiles; i++) {
                File file = existingFiles.get(i);
                message.append(HtmlTags.wrapListItem(file.getName()));
            }
            if (max < numFiles) {
                message.append("sowie " + (numFiles - max) + " weitere XML-Dateien");
            }
            message.append("</ul>");
            message.append("Soll der Export trotzdem durchgeführt werden?");
            // Confirming returns null; declining returns a fixed marker text instead of a
            // user-facing error.
            boolean result = ComponentFactory.confirm("Bestätigung", message.toString());
            if (result) {
                return null;
            } else {
                return "DO NOT EXECUTE ACTION BUT DO NOT SHOW ERROR DIALOG EITHER";
            }
        }
        return null;
    }

    @Override
    public ActionTask getAction() {
        exporter.setTargetDir(directoryChooser.getSelectedFile());
        // The paper-settings check box state becomes the exporter's overwrite flag.
        exporter.setOverwrite(paperSettingsCheckBox.isSelected());
        exporter.setCatalogs(questionnaires);
        questionnaires = null; // sicherstellen, dass im nächsten Dialog keine
        // alten Daten mehr angezeigt werden
        return exporter;
    }

    @Override
    public String getName() {
        return "Fragenkataloge exportieren";
    }

    @Override
    public void doAction() {
        // A null or empty list stands for all catalogs of the database, taken by index.
        if (questionnaires == null || questionnaires.isEmpty()) {
            questionnaires = new Vector<>();
            Evaluation database = Application.getDatabase();
            for (int i = 0; i < database.getCatalogCount(); i++) {
                questionnaires.add(database.getCatalog(i));
            }
        }
        // The option is hidden first and shown as soon as one catalog has paper settings.
        paperSettingsLabel.setVisible(false);
        paperSettingsCheckBox.setVisible(false);
        for (FragenkatalogQuestionCatalog catalog : questionnaires) {
            if (catalog.getPaperSettings() != null) {
                paperSettingsLabel.setVisible(true);
                paperSettingsCheckBox.setVisible(true);
                break;
            }
        }
        // The check box starts from the stored exportCatalogSetting each time doAction runs,
        // whether or not it is visible.
        paperSettingsCheckBox.setSelected(PaperQuestionnaireSettings.exportCatalogSetting.getValue(Application.getDatabase()));
    }

    @Override
    public String getActionText() {
        return "Fragenkataloge exportieren";
    }

    public void setQuestionnaires(Vector<FragenkatalogQuestionCatalog> questionnaires) {
        this.questionnaires = questionnaires;
    }

    @Override
    public JComponent createContent() {
        MigPanel panel = new MigPanel(new LC().wrapAfter(2));
        directoryChooser = new FileChooserField(FileMode.SAVE_DIR, "export.questionnaires.dir");
        paperSettingsLabel = ComponentFactory.createLabel2("Papierfragebogeneinstellung(en) exportieren:");
        paperSettingsCheckBox = ComponentFactory.createOptionBox();
        panel.add(ComponentFactory.createLabel2("Zielverzeichnis:"));
        panel.add(directoryChooser.getPathField());
        panel.add(directoryChooser.getBrowseButton(), new CC().skip(1));
        // span(2).split(2) puts the label and the check box together in one full-width row.
        panel.add(paperSettingsLabel, new CC().span(2).split(2));
        panel.add(paperSettingsCheckBox);
        return panel;
    }
}
