/*
 * Asks for a target directory and hands the dialog's document value to a configured
 * ExportFileTask. getErrorMessage requires a chosen path. getAction points the task at that
 * directory and attaches a finish listener. check and buildFileName delegate to the task.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Basisklasse für Dialoge, die Dokumente in Dateien exportieren.
 */
public class DocumentExportDialog<T extends LocalizedResourceStore> extends DataDialog {

    protected ExportFileTask exportTask;
    private FileChooserField directoryChooser;

    public DocumentExportDialog(ExportFileTask exportTask) {
        super(exportTask.getName());
        this.exportTask = exportTask;
    }

    @Override
    public String getErrorMessage() {
        // Only a missing path is reported here.
        if (directoryChooser.getSelectedPath() == null) {
            return "Bitte wählen Sie eine gültige Datei.";
        }
        return null;
    }

    @Override
    public ActionTask getAction() {
        exportTask.setTargetDir(new File(directoryChooser.getSelectedPath()));
        exportTask.fileNameFor((LocalizedResourceStore) value);
        // After the export, the output file is deleted when the canonical content fails
        // MimeTypes.isValidContent.
        exportTask.setFinishedListener(() -> {
            boolean valid = MimeTypes.isValidContent(((LocalizedResourceStore) value).getContent(Language.CANONICAL_LANGUAGE));
            if (!valid) {
                String outputPath = exportTask.getOutputPath();
                // Nothing is deleted when the task reports no output path.
                if (outputPath != null) {
                    Stuff.deleteFile(outputPath);
                }
            }
        });
        return exportTask;
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getSubtitle() {
        return "tb_export";
    }

    @Override
    public void doAction() {
    }

    @Override
    public String getActionText() {
        return getTitle();
    }

    @Override
    public JComponent createContent() {
        // Lays out a single left-aligned row with the label, the path field and the choose button.
        JPanel contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        directoryChooser = new FileChooserField(FileMode.SAVE_DIR, "exportdocument");
        contentPanel.add(ComponentFactory.createLabel2("Zielverzeichnis:"));
        contentPanel.add(directoryChooser.getPathField());
        contentPanel.add(directoryChooser.getChooseButton());
        return contentPanel;
    }

    /**
     * Sets the document that the dialog's action exports, for a dialog opened without a value.
     */
    public void setDocument(DocumentEntry document) {
        value = document;
    }

    public String buildFileName(LocalizedResourceStore object) {
        return exportTask.fileNameFor(object);
    }

    @Override
    public String check(Object object) {
        // Casts the object to LocalizedResourceStore and returns the task's check message
        // unchanged.
        return exportTask.check((LocalizedResourceStore) object);
    }

}
