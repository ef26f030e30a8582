/*
 * Writes one PDF per participant of the current evaluation into the owner's target directory, each
 * carrying a login URL for that participant's pseudonym, and sets the written files as the task
 * result. File names come from the QR sheet file name pattern, resolved per participant.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ResultDocumentPdfTask extends ActionTask {
    final ResultDocumentPdfDialog owner;

    ResultDocumentPdfTask(ResultDocumentPdfDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void execute() throws DetailedException {
        final Evaluation evaluation = Application.getDatabase();
        FileNameBuilder creator = new FileNameBuilder(
                QrCodeSheetParams.fileNamePattern.resolvePattern(evaluation),
                PathMode.PARTICIPANT);
        final List<Participant> all = Participant.getAll(evaluation);

        // Progress counter starting at 0, so with 3 participants the reports run 0/3, 1/3 and 2/3.
        int i = 0;
        Language language = null;
        // The language feeds the URLs and file names only when questionnaire i18n is allowed;
        // otherwise it stays null.
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            language = owner.getLanguage();
        }

        List<ResultFile> results = new ArrayList<>();
        for (Participant participant : all) {

            AccessToken passwordEntry = participant.getPseudonym();

            fireProgress(i++, all.size(), participant.getLastName(), participant.getDisplayName(evaluation));

            String url = ShortlinkService.shortlinkUrl(passwordEntry, language);
            // When no short link is found, a login short link for this evaluation's id is built
            // instead.
            if (url == null) {
                url = ShortlinkService.shortlinkUrlFor(
                        passwordEntry,
                        ShortlinkTarget.QUESTOR_LOGIN,
                        evaluation.getIdValue(),
                        language);
            }


            File out = owner.getTargetDirectory();
            File file = new File(
                    out,
                    creator.buildParticipantSummaryPath(evaluation, participant, language, out) + ".pdf");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                PdfDocumentFactory.createTemplatePdf(fos, url, participant, evaluation, owner.getLanguage());
                results.add(new ResultFile(file));
            } catch (ImportException | FileNotFoundException e) {
                throw new DetailedException("Datei konnte nicht geschrieben werden.", e);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setResultFiles(results);

    }

    @Override
    public String getName() {
        return owner.getName();
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }
}
