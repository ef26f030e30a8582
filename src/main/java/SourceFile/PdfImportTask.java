/*
 * Background task that runs when the chosen PDF path has changed. It renders the questionnaire
 * into a temporary PDF, then loads the answer store and parses its template XML into the step's
 * pages, index, and barcode and ID bounds. Every result is written into the step's shared data,
 * where the identification step reads the bounds.
 */
package SourceFile;

import lombok.SneakyThrows;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

class PdfImportTask extends ActionTask {
    final PdfSelectionStep step;

    PdfImportTask(PdfSelectionStep step) {
        this.step = step;
    }

    @Override
    @SneakyThrows
    public void execute() throws ImportException {
        // check if changed
        if (step.lastPath == null || !Messages.equalsCollated(step.lastPath, step.data.filePath)) {
            PlaceholderFiller filler = new PlaceholderFiller();
            filler.setPreviewMode(OutputMode.NORMAL);
            filler.setLayoutItem(new LayoutItem(
                    1, false, false, 0, 0, DuplexAdjustment.NO_DUPLEX));
            // build PDF file
            PdfGenerationTask pdfTask = new PdfGenerationTask(filler, null, new FixedLanguageProvider(Arrays.asList(step.data.language)));
            pdfTask.setFileBase("tmpquest", null, new PdfEncryptionSettings(PrintOption.NONE));
            pdfTask.setQuestionnaires(Collections.singletonList(step.data.store), null);
            pdfTask.setCalibrate(false);
            File outputDir;
            try {
                outputDir = TempFiles.createTempDir("hidden_questionnaire");
            } catch (IOException e) {
                // Wraps the failure so callers get an ImportException.
                throw new ImportException("Konnte Zwischenverzeichnis nicht erzeugen", e);
            }
            pdfTask.setOutputDir(outputDir.getAbsolutePath());

            pdfTask.preExecute();
            pdfTask.execute();

            // load answers
            step.data.answerStore = AnswerDao.loadFromDatabase(step.data.store.getLanguageId(step.data.language));
            step.data.answerStore.setType(QuestionnaireMode.TYPE_BACKUP);

            // load template
            String templateXml = step.data.answerStore.getXml();
            step.data.pages = step.helper.parseQuestions(templateXml);

            // Each parsed question is reset to position 1 before the index is built from the
            // pages.
            for (QuestionListItem item : step.data.pages.values()) {
                item.setPosition(1);
            }

            // build index
            step.data.buildIndex();

            // read bounds of barcode
            step.data.bounds = step.helper.parseBarcodePosition(templateXml);
            // read bounds of ID
            step.data.clipBounds = step.helper.parseIdPosition(templateXml);
        }
    }

    @Override
    public String getName() {
        // Progress title built from the plural term name.
        return "Lese " + Course.getTermNamePlural() + "daten";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.NONE;
    }
}
