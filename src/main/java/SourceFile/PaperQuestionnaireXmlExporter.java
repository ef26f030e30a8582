/*
 * Exports each paper questionnaire setting as UTF-8 XML to a file the user picks for that setting.
 * setPaperSettings must be called before execute. For each setting, the one shared save dialog is
 * preset with a file name derived from the setting's name, and PqsExporter writes the XML to the
 * chosen path.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PaperQuestionnaireXmlExporter extends ActionTask {

    private static final Logger logger = Logger.getLogger(PaperQuestionnaireXmlExporter.class.getName());

    private List<PaperSettings2> paperSettings;
    private PqsExporter xmlWriter = new PqsExporter();
    private ScanInputFileSetting fileDialog =
            new ScanInputFileSetting(FileDialogMode.SAVE_FILE, "pqs", "pqs.export.dir");

    public void setPaperSettings(List<PaperSettings2> paperSettings) {
        this.paperSettings = paperSettings;
    }

    @Override
    public String getName() {
        return "Papierfragebogeneinstellung nach XML exportieren";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }

    @Override
    public void execute() throws ImportException {
        for (PaperSettings2 paperSetting : paperSettings) {
            fileDialog.setDefaultName(Stuff.toFileName(paperSetting.getName10()));
            // Reset before every selection because a single dialog instance serves all settings in
            // turn.
            fileDialog.resetFlags();
            fileDialog.runSelection();
            String selFile = fileDialog.getSelectedPath();
            // Cancelling the dialog skips only this setting; the loop continues with the next one.
            if (selFile == null) {
                continue;
            }
            xmlWriter.setSettings(paperSetting);
            try {
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(Stuff.openOutputStream(selFile), "UTF-8"));
                xmlWriter.write(writer);
                writer.close();
            } catch (IOException e) {
                logger.log(Level.SEVERE, "while generating XML", e);
                throw new ImportException("Konnte Papierfragebogeneinstellung nicht exportieren. Grund: "
                        + e.toString());
            }
        }
    }
}
