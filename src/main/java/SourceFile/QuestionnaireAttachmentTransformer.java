/*
 * Builds a course's PDF token sheets, one per language found in its groups, and serves as the
 * LazyMap factory for JobTypeH. Each PDF gets a temp file whose path is remembered for
 * deleteTempFiles. Problems are stored per course in failures instead of being thrown, so a course
 * that fails still yields a list, possibly empty. JobTypeH.finish reads the failures, logs them
 * and then clears them. A later failure for the same course replaces the earlier entry.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.Transformer;
import org.jetbrains.annotations.NotNull;

/**
 * Erzeugt für jede Veranstaltung die Anhangs-Dateien.
 */
class QuestionnaireAttachmentTransformer implements Transformer<Course, List<MailAttachment>> {
    private final static Logger logger = Logger.getLogger(QuestionnaireAttachmentTransformer.class.getName());
    private final Evaluation evaluation;
    private final String attachmentName;
    /**
     * Absolute paths of every temp file created, including ones whose PDF failed, so that partly
     * written files are deleted as well.
     */
    private final Set<String> tempFiles;
    private final Map<Course, MailResult> failures;

    public QuestionnaireAttachmentTransformer(Evaluation eval, String attachmentName) {
        tempFiles = new HashSet<>();
        failures = new HashMap<>();
        this.evaluation = eval;
        this.attachmentName = attachmentName;
    }

    public List<MailAttachment> createAttachments(Course course) {
        if (course.getAllGroups().isEmpty()) {
            failures.put(course, JobTypeH.failure("Der Veranstaltung ist kein Fragebogen zugeordnet"));
            return List.of();
        }
        if (course.getLanguagesInGroups().isEmpty()) {
            failures.put(course, JobTypeH.failure("Der Fragebogen ist in keiner Sprache vollständig übersetzt"));
            return List.of();
        }
        List<MailAttachment> result = new LinkedList<>();

        for (Language lang : course.getLanguagesInGroups()) {
            String filename = attachmentFileName(course, lang);
            File file = null;
            try {
                file = TempFiles.createTempFile("sendtokens_", ".pdf");
                writePdf(file, course, lang);
                result.add(new MailAttachment(file, filename));
            } catch (final IOException | DataException ex) {
                // A failed language is skipped and the others are still attached. Example: de
                // succeeds and en fails, giving one attachment plus a failure entry for the
                // course.
                failures.put(course, JobTypeH.failure(filename + ": " + ex.getMessage()));
            } finally {
                if (file != null) {
                    // Added in finally so the file is tracked whether or not writing succeeded.
                    tempFiles.add(file.getAbsolutePath());
                }
            }
        }
        return result;
    }

    /**
     * With the i18n feature the language code goes before the extension, e.g. name_de.pdf, so
     * names per language do not collide.
     */
    private @NotNull String attachmentFileName(Course course, Language lang) {
        String raw = Stuff.withExtension(attachmentName, "pdf");
        // Placeholders are filled from the course and its evaluation before any language suffix is
        // added. toFileName is applied last, to the whole name.
        String filled = SettingSupport.fillSurveyOrEvaluation(raw, course, course.getEvaluation());
        String i18n = Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)
                ? String.format("%s_%s.pdf", FileSelector.removeExtension(filled), lang.getTwoLetterCode())
                : filled;
        return Stuff.toFileName(i18n);
    }

    private void writePdf(File file, Course c, Language lang) throws DataException {
        AccessToken token = tokenFor(c);
        // The shortlink URL for the token, the evaluation id and the language is what the PDF
        // carries.
        String code = ShortlinkService.resolveShortlinkUrl(ShortlinkTarget.ZENSUS_SHORTLINK, token, c.getEvaluation().getId(), lang);
        // try-with-resources closes the stream even when creating the PDF fails; an IOException is
        // rethrown as DataException.
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfDocumentFactory.createTokenPdf(out, c, code, evaluation, lang);
        } catch (final IOException ex) {
            throw new DataException("Datei konnte nicht geschrieben werden.", ex);
        }
    }

    private AccessToken tokenFor(Course c) {
        AccessToken token = c.getSettings();
        // Reuses the course's token when present and not expired; otherwise a universal token is
        // obtained that expires at the evaluation's expiry date.
        return token != null && !token.isExpired() ? token : AccessToken.obtainUniversal(
                AccessToken.getExpiryDate(evaluation).getTimeInMillis(), c);
    }

    void deleteTempFiles() {
        for (String s : tempFiles) {
            try {
                // deleteIfExists returns false when the file is already gone, which is logged.
                // Errors are logged and the loop continues, then the set is cleared.
                if (!Files.deleteIfExists(Paths.get(s))) {
                    logger.log(Level.SEVERE, "temp file not deleted: " + s);
                }
            } catch (final IOException ex) {
                logger.log(Level.SEVERE, s, ex);
            }
        }
        tempFiles.clear();
    }

    public Map<Course, MailResult> getFailures() {
        // A read-only view, so clearFailures also empties what a caller still holds.
        return Collections.unmodifiableMap(failures);
    }

    public void clearFailures() {
        failures.clear();
    }

    @Override
    public List<MailAttachment> transform(Course input) {
        return createAttachments(input);
    }
}
