/*
 * Writes the database's password entries as Push-Ids to a CSV file with user-chosen column and
 * text delimiters. doAction loads the delimiter preferences into the panel, and getErrorMessage
 * checks the delimiters, then the file. getAction stores the delimiters back to the preferences
 * and configures the exporter.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import java.util.List;

import javax.swing.JComponent;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Dialog zum Exportieren von Push-Ids.
 */
public class PushIdExportDialog extends ActionDialog {

    private PushIdExporter exporter = new PushIdExporter();
    private FileChooserField fileChooser = new FileChooserField(FileMode.SAVE_FILE, "csv", "export.pushid.file", "Push-Ids");
    private CsvDelimiterPanel exportOptions = new CsvDelimiterPanel();

    public PushIdExportDialog() {
        super("Push-Ids exportieren");
    }

    @Override
    public String getErrorMessage() {
        // Delimiter problems are reported before a missing file.
        if (exportOptions.getValidationError() != null) {
            return exportOptions.getValidationError();
        }
        if (fileChooser.getSelectedPath() == null) {
            return "Bitte wählen Sie eine gültige Datei.";
        }
        return null;
    }

    @Override
    public ActionTask getAction() {
        exportOptions.saveToPreferences();
        exporter.setFile(fileChooser.getSelectedFile());
        // The entries are read from the database when the action is built.
        exporter.setTokens(loadPushIds());
        exporter.setSeparator(exportOptions.getColumnDelimiter());
        exporter.setQuote(exportOptions.getTextDelimiter());
        return exporter;
    }

    @Override
    public String getName() {
        return "Push-Ids exportieren";
    }

    @Override
    public void doAction() {
        exportOptions.loadFromPreferences();
    }

    @Override
    public String getActionText() {
        return "Push-Ids exportieren";
    }

    @Override
    public JComponent createContent() {
        // Two columns, with labels right-aligned and controls left-aligned. The choose button
        // skips the label column and lands under the path field, and the delimiter panel adds its
        // own rows.
        MigPanel contentPanel = new MigPanel(new LC().wrapAfter(2), new AC().align("right").gap().align("left"));
        contentPanel.add(ComponentFactory.createLabel2("Zieldatei:"));
        contentPanel.add(fileChooser.getPathField());
        contentPanel.add(fileChooser.getChooseButton(), new CC().skip(1));
        exportOptions.layoutInto(contentPanel);
        return contentPanel;
    }

    private List<AccessToken> loadPushIds() {
        return PasswordUtils.getPasswordEntries(Application.getDatabase());
    }
}
