/*
 * Produces exam PDFs for a list of courses: question sheets come from a shared grouped generator
 * and answer sheets from a shared answer-sheet builder. Each sheet is written to a temp file and
 * then appended to one PdfCopy, merged into a per-course file or moved there. One of the four
 * generateX methods must run before execute, because configure stores the settings and creates the
 * answer-sheet builder. The optional setters also come before execute, which then picks a path
 * from the composition mode and a database flag for combined sheets. Each phase reconfigures both
 * builders through setters before it renders. A course's variant is stored on the course and
 * saved; courses without one get the next index, counted from the exam's permutation start and
 * wrapping at the variant count.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfSmartCopy;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import lombok.SneakyThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The fields hold what configure and the setters captured until execute reads them. ActionTask
 * provides the fireProgress and setResultFiles calls used here.
 */
public class SplitQuestionnaireGenerator extends ActionTask {

    private static final Logger LOG = Logger.getLogger(SplitQuestionnaireGenerator.class.getName());
    /**
     * Processed in list order. execute rejects an empty list, and the first entry initialises the
     * question-sheet generator in combined and per-variant runs.
     */
    private List<Course> questionnaires;
    /**
     * May name a directory or a file. execute falls back to its parent folder when it is not a
     * directory, while per-course files from appendToOutput are always placed inside it.
     */
    private String outputPath;

    /**
     * Created in the constructor through the overridable factory and then reconfigured by every
     * phase that renders question sheets.
     */
    private GroupedPdfGenerator pdfGenerator;
    /**
     * Null until configure or setAlternativeBuilder creates it. execute calls it before any other
     * work, so one of those must run first.
     */
    private AnswerSheetPdfExport questionnaireBuilder;
    private boolean includeHeader;
    private boolean useAnonymousNames;
    private boolean shuffleVariants;
    private String courseTitle;
    private OutputMode outputMode;
    private String examTitle;
    private String examSubtitle;
    /**
     * FIXED and MATRIX make configure build a matrix layout. FIXED also gives every course the
     * same treatment in place of a stored variant.
     */
    private ExamLayout permutationMode;
    /**
     * Chooses the execute path. PER_VARIANT writes one set of files per variant and never opens
     * the shared writer; the other modes share one PdfCopy.
     */
    private PdfCompositionMode mergeMode;
    private Integer pageCountOption;
    private Integer pageCountLimit;
    /**
     * Naming rule for per-course files, passed to PermutationFileNameBuilder. configure adds .pdf
     * to it only in TWO_MERGED mode.
     */
    private String mergedFileName;
    /**
     * Name of the merged file under parent, ending in .pdf after configure unless it is null. A
     * per-course name equal to it gets a suffix in appendToOutput.
     */
    private String resultFileName;
    /**
     * Passed to the generator, the answer builder and most append and merge calls. Random-layout
     * answer sheets in the individual run are appended with NO_DUPLEX instead.
     */
    private DuplexAdjustment duplexMode = DuplexAdjustment.NO_DUPLEX;
    /**
     * Both null and 50 leave the builders' own row count untouched. Any other value, for example
     * 10, is forwarded to whichever builder the phase uses.
     */
    private Integer rowCountOverride;
    /**
     * Null behaves like AVAILABLE_ON_BOTH in every check here: the question generator keeps
     * content together and answer sheets omit correct answers.
     */
    protected AnswerSheetAvailability answerSheetAvailability;
    private String headerText;
    private String footerText;
    /**
     * Turned into PdfEncryptionSettings at the start of execute. It is set through setRenderer.
     */
    private PrintOption languageSettings;
    /**
     * Forwarded as the generator's spacing height, but only in combined and per-variant runs.
     */
    private int startPage;
    private Integer maxPoints;
    private Integer minPoints;
    private Integer gradeOffset;
    private boolean withSolutions;
    /**
     * Decides which class createBuilder returns. configure does not use it for FIXED or MATRIX
     * layouts.
     */
    private boolean useAlternativeBuilder;
    /**
     * Forwarded as setShowAnswers on the answer builder, but not in the split run.
     */
    private boolean printBarcodes;
    /**
     * Forwarded as setShowLabel, and only in the individual answer-sheet run.
     */
    private boolean printSignatureField;
    /**
     * Forwarded as setShowNumbers on the answer builder, but not in the split run.
     */
    private boolean printQrCode;
    /**
     * Forwarded as setMarkCorrections on the answer builder and as setPrintSolutionSpace on the
     * question generator.
     */
    private boolean printSolutionSpace;
    /**
     * Besides the generator's cover page, this also switches bold text on the answer builder at
     * the start of execute.
     */
    private boolean printCoverPage;

    public void setSolutions(final boolean solutions) {
        withSolutions = solutions;
    }

    /**
     * Only the combined question-sheet run forwards this flag to the generator.
     */
    public void setAppendix(final boolean appendix) {
        this.appendix = appendix;
    }

    private boolean appendix;


    /**
     * Only the question generator is made here. The answer builder waits for configure, because
     * its type depends on the layout.
     */
    public SplitQuestionnaireGenerator() {
        this.pdfGenerator = createPdfGenerator();
    }


    /**
     * Called from the constructor, so an override runs before a subclass's own field initialisers
     * have run.
     */
    protected GroupedPdfGenerator createPdfGenerator() {
        return new GroupedPdfGenerator();
    }


    /**
     * Generates for each member of questionnaires an PDF document including an unique
     * permutation out of the variants.
     */
    @Override
    @SneakyThrows
    public void execute() {
        // The progress limit is set and the shared exam model is prepared before the empty check.
        // Both happen even when execute then throws.
        KlausApplication.getExamModel().setProgressLimit(50);
        KlausApplication.getExamModel().prepareForExport();

        // The later steps read questionnaires.get(0), so an empty list is rejected here. A null
        // list fails here with a NullPointerException.
        if (this.questionnaires.isEmpty()) {
            throw new IllegalStateException("Keine Veranstaltungen gesetzt");
        }
        // This database flag, not useAlternativeBuilder, decides between per-course combined
        // sheets and separate question and answer phases.
        boolean alternativeBuilder = RecoParams.COMBINED_EXAM_SHEETS.isEnabled((TextStore) Application.getDatabase());
        File target = new File(this.outputPath);
        // A path that is not an existing directory is treated as a file name. For example,
        // /out/exam.pdf gives /out, while an existing /out stays /out.
        var parent = target;
        if (!parent.isDirectory()) {
            parent = parent.getParentFile();
        }

        // Built once and handed to every writer, generator, append and merge, so all outputs share
        // the same encryption and owner password.
        PdfEncryptionSettings enc = new PdfEncryptionSettings(languageSettings);
        // The answer sheets' rows carry the question numbers as the question sheets do.
        this.questionnaireBuilder.setBoldEnabled(this.printCoverPage);

        /* Generate by variant. */
        if (this.mergeMode == PdfCompositionMode.PER_VARIANT) {
            // Per-variant output writes its own files and returns here, so no merged document is
            // opened and no result file is registered.
            generatePerVariantQuestionnaires(parent, enc, alternativeBuilder);
            return;
        }


        /* Open the merged output document. */
        File combinedFile = null;
        // Created inside the try together with the writer, because the question sheets of the
        // later phases are written into it.
        File tempDir = null;
        PdfCopy dest;
        Document destPDF;
        try {
            tempDir = TempFiles.createTempDir("paperquestionnaires");
            destPDF = new Document(PageSize.A4);
            File mergedFile;
            // INDIVIDUAL without combined sheets and TWO_MERGED put the merged file in parent
            // under resultFileName. INDIVIDUAL with combined sheets puts it in the temp directory,
            // because it is deleted at the end. ONE_MERGED writes straight to outputPath.
            if ((this.mergeMode == PdfCompositionMode.INDIVIDUAL && !alternativeBuilder)
                || this.mergeMode == PdfCompositionMode.TWO_MERGED) {
                mergedFile = new File(parent, this.resultFileName);
            } else if (this.mergeMode == PdfCompositionMode.INDIVIDUAL) {
                mergedFile = new File(tempDir, this.resultFileName);
            } else {
                mergedFile = new File(this.outputPath);
            }
            // The first document uses PdfSmartCopy, while the second TWO_MERGED document uses a
            // plain PdfCopy.
            dest = new PdfSmartCopy(destPDF, new FileOutputStream(mergedFile));
            combinedFile = mergedFile;
        } catch (IOException | DocumentException e) {
            LOG.log(Level.SEVERE, "Generation of questionnaires failed.", e);
            throw new DataException(Messages.getString("genquestionnaires.err.generation.failed"), e);
        }
        try {
            // Encryption is applied while the document is still closed, and open follows only
            // afterwards.
            enc.apply(dest, destPDF);
        } catch (DocumentException e) {
            LOG.log(Level.SEVERE, "Could not open file", e);
            throw new DataException(Messages.getString("genquestionnaires.err.could.not.open.file"), e);
        }
        destPDF.open();

        // With combined sheets, each course gets its question sheet and answer sheet in turn.
        // Otherwise all question sheets come first, then all answer sheets.
        if (alternativeBuilder) {
            generateSplitQuestionnaires(tempDir, dest, enc);
        } else {
            generateCombinedQuestionnaire(tempDir, dest, enc);
            // In TWO_MERGED the first document now holds only question sheets. It is closed, and a
            // second writer on outputPath receives the answer sheets, with encryption applied
            // again before opening.
            if (this.mergeMode == PdfCompositionMode.TWO_MERGED) {
                destPDF.close();
                try {
                    destPDF = new Document(PageSize.A4);
                    dest = new PdfCopy(destPDF, new FileOutputStream(target));
                } catch (FileNotFoundException | DocumentException e) {
                    LOG.log(Level.SEVERE, "Generation of questionnaires failed.", e);
                    throw new DataException(Messages.getString("genquestionnaires.err.generation.failed"), e);
                }
                try {
                    enc.apply(dest, destPDF);
                } catch (DocumentException e) {
                    LOG.log(Level.SEVERE, "Could not open file", e);
                    throw new DataException(Messages.getString("genquestionnaires.err.could.not.open.file"), e);
                }

                destPDF.open();
            }

            // In INDIVIDUAL mode, appendToOutput writes each answer sheet to its own file, so the
            // current writer keeps only the question sheets.
            generateIndividualQuestionnaires(dest, enc);
        }
        // Closes whichever writer is current. In TWO_MERGED the first one was already closed
        // above.
        destPDF.close();

        // In INDIVIDUAL mode with combined sheets, the temp merged file holds only copies of
        // question sheets that the per-course files already contain, so it is dropped and nothing
        // is registered.
        if (this.mergeMode == PdfCompositionMode.INDIVIDUAL && alternativeBuilder) {
            combinedFile.delete();
        } else {
            // Only combinedFile is registered. In TWO_MERGED that is the question-sheet file under
            // parent, not the answer-sheet file at outputPath.
            setResultFiles(List.of(new ResultFile(combinedFile)));
        }
    }


    /**
     * Renders the question sheet once per variant, or once when there are none, into
     * tempDir/quest. Each rendering is appended to dest and then deleted, so the same name is
     * reused on every pass.
     */
    private void generateCombinedQuestionnaire(final File tempDir, final PdfCopy dest, final PdfEncryptionSettings enc)
        throws DataException {
        // Without a generator no question sheets are added, and only the answer sheets follow.
        if (this.pdfGenerator == null) {
            return;
        }

        // Every setting is pushed again because the generator is shared, and the per-variant and
        // split phases set it differently.
        this.pdfGenerator.setSpacingHeight(this.startPage);
        this.pdfGenerator.setIncludeHeader(this.includeHeader);
        this.pdfGenerator.setMaxPoints(maxPoints);
        this.pdfGenerator.setMinPoints(minPoints);
        this.pdfGenerator.setMinPointsHint(minPoints);
        this.pdfGenerator.setGradeOffset(gradeOffset);
        this.pdfGenerator.setCourseTitle(courseTitle);
        this.pdfGenerator.setUseAnonymousNames(useAnonymousNames);
        this.pdfGenerator.setExamSubtitle(examSubtitle);
        this.pdfGenerator.setPageCountLimit(pageCountLimit);
        this.pdfGenerator.setDuplexMode(duplexMode);
        this.pdfGenerator.setOutputMode(outputMode);
        this.pdfGenerator.setSolutions(withSolutions);
        this.pdfGenerator.setShuffleVariants(this.shuffleVariants);
        this.pdfGenerator.setPrintSolutionSpace(this.printSolutionSpace);
        this.pdfGenerator.setPrintCoverPage(this.printCoverPage);

        // Initialised with the first course only, because this run produces one sheet per variant
        // for all courses. This relies on the non-empty check in execute.
        this.pdfGenerator.initialize(this.questionnaires.get(0), null, Language.getDefaultLanguage(), null);
        File sheetFile = new File(tempDir, "quest");
        this.pdfGenerator.setOutputFile(sheetFile.getAbsolutePath());
        this.pdfGenerator.setEncryption(enc);

        // 50 is skipped just like null, so 10 is forwarded while 50 leaves the generator's own
        // setting in place.
        if (this.rowCountOverride != null && !this.rowCountOverride.equals(50)) {
            this.pdfGenerator.setRowCountOverride(this.rowCountOverride);
        }

        // Only AVAILABLE_ON_ANSWER_SHEET turns keep-together off. Null and the other two values
        // turn it on.
        if (this.answerSheetAvailability != null && this.answerSheetAvailability == AnswerSheetAvailability.AVAILABLE_ON_ANSWER_SHEET) {
            this.pdfGenerator.setKeepTogether(false);
        } else {
            this.pdfGenerator.setKeepTogether(true);
        }

        this.pdfGenerator.setAppendix(this.appendix);

        /* Generate questionnaires. */
        try {
            // The variant count shapes the output: 0 gives one unpermuted sheet, and 3 gives
            // sheets for indices 0, 1 and 2 in that order.
            FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
            int numberOfPermutations = exam.getVariantCount();
            if (numberOfPermutations == 0) {
                this.pdfGenerator.setPermutation(null, null);
                this.pdfGenerator.execute();
                // The owner password is passed because the generator wrote the file with the same
                // encryption settings. The delete then frees the name for the next pass.
                PdfDocumentUtils.appendPdfFile(sheetFile.getAbsolutePath(), dest, duplexMode, enc.getOwnerPassword());
                if (!sheetFile.delete()) {
                    LOG.log(Level.SEVERE, "Could not delete " + sheetFile);
                }

            } else {
                // One map is reused, and each pass overwrites the exam's entry, so the generator
                // sees only the current index.
                HashMap<FragenkatalogQuestionCatalog, Integer> permutation = new HashMap<>();
                for (int perm = 0; perm < numberOfPermutations; ++perm) {
                    permutation.put(exam, perm);
                    this.pdfGenerator.setPermutation(permutation, exam.getVariantName(perm));
                    this.pdfGenerator.execute();
                    PdfDocumentUtils.appendPdfFile(sheetFile.getAbsolutePath(), dest, duplexMode, enc.getOwnerPassword());
                    if (!sheetFile.delete()) {
                        LOG.log(Level.SEVERE, "Could not delete " + sheetFile);
                    }
                }
            }
        } catch (DocumentException | IOException e) {
            LOG.log(Level.SEVERE, "Generation of questionnaires failed.", e);
            throw new DataException(Messages.getString("genquestionnaires.err.generation.failed"), e);
        }
    }


    /**
     * Generates the answer sheets for all active participants.
     *
     * @param dest The PDF writer to add the content to.
     */
    private void generateIndividualQuestionnaires(final PdfCopy dest, final PdfEncryptionSettings enc)
        throws DataException {
        // Answer sheets never get the page header or course title, even when the question sheets
        // do.
        this.questionnaireBuilder.setIncludeHeader(false);
        this.questionnaireBuilder.setMaxPoints(maxPoints);
        this.questionnaireBuilder.setMinPoints(minPoints);
        this.questionnaireBuilder.setMinPointsHint(minPoints);
        this.questionnaireBuilder.setGradeOffset(gradeOffset);
        this.questionnaireBuilder.setCourseTitle(null);
        this.questionnaireBuilder.setUseAnonymousNames(useAnonymousNames);
        this.questionnaireBuilder.setExamTitle(examTitle);
        this.questionnaireBuilder.setPageCountOption(pageCountOption);
        this.questionnaireBuilder.setOutputMode(outputMode);
        this.questionnaireBuilder.setShuffleVariants(this.shuffleVariants);
        this.questionnaireBuilder.setDuplexMode(this.duplexMode);
        this.questionnaireBuilder.setHeaderText(this.headerText);
        this.questionnaireBuilder.setFooterText(this.footerText);
        this.questionnaireBuilder.setSolutions(withSolutions);
        // The flags map onto differently named builder settings: barcodes to setShowAnswers,
        // signature field to setShowLabel, QR code to setShowNumbers and solution space to
        // setMarkCorrections.
        this.questionnaireBuilder.setShowAnswers(this.printBarcodes);
        this.questionnaireBuilder.setShowLabel(this.printSignatureField);
        this.questionnaireBuilder.setShowNumbers(this.printQrCode);
        this.questionnaireBuilder.setMarkCorrections(this.printSolutionSpace);
        if (this.rowCountOverride != null && !this.rowCountOverride.equals(50)) {
            this.questionnaireBuilder.setRowCountOverride(this.rowCountOverride);
        }

        // Correct answers are kept only when the answer sheets sit on the question sheet. Null,
        // the answer-sheet value and both omit them.
        if (this.answerSheetAvailability != AnswerSheetAvailability.AVAILABLE_ON_QUESTION_SHEET) {
            this.questionnaireBuilder.setOmitCorrect(true);
        } else {
            this.questionnaireBuilder.setOmitCorrect(false);
        }

        FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
        int numberOfPermutations = exam.getVariantCount();

        // i counts finished courses for progress. With 4 courses the reports are 0, 25, 50 and 75
        // percent, and 100 is never reached.
        int i = 0;
        int n = this.questionnaires.size();

        // Start index for courses without a stored variant. It advances modulo the variant count
        // only when a course is assigned one.
        int nextPermutation = KlausApplication.getExamModel().getPermutationStart();

        // Builds per-course file names from mergedFileName. It is used only when appendToOutput
        // writes separate files.
        PermutationFileNameBuilder finalName = new PermutationFileNameBuilder(this.mergedFileName);
        /* Generate question sheet. */
        for (Course questionnaire : this.questionnaires) {
            try {
                fireProgress(
                    (int) (((double) i++ / (double) n) * 100.0),
                    Messages.getString("genquestionnaires.ti.gen.questionnaires"),
                    questionnaire.getLecturer().getFormalName());
                // Re-initialised per course with a fresh temp file, so one output never mixes two
                // courses.
                this.questionnaireBuilder.initialize(questionnaire, null, Language.getDefaultLanguage(), null);
                File sheetFile = TempFiles.createTempFile("Sheet", "pdf");
                this.questionnaireBuilder.setOutputFile(sheetFile.getAbsolutePath());
                this.questionnaireBuilder.setEncryption(enc);
                if (!isFixedPermutation()) { // Random permutation
                    var permutation = new HashMap<FragenkatalogQuestionCatalog, Integer>();
                    if (numberOfPermutations == 0) { // No variants
                        resetPermutation();
                    } else {
                        // A course with a stored variant keeps it and does not move the counter.
                        // Otherwise it gets nextPermutation: with 3 variants and start 2, new
                        // courses get 2, 0 and 1.
                        Integer per = KlausApplication.parsePermutationNumber(questionnaire);
                        if (per == null) {
                            per = nextPermutation;
                            questionnaire.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, String.valueOf(per));
                            // Saved at once, so the assignment persists even if a later course
                            // throws.
                            questionnaire.save();
                            nextPermutation = (nextPermutation + 1) % numberOfPermutations;
                        }
                        assignPermutation(permutation, exam, per);
                    }
                    // Random layouts append here with NO_DUPLEX, while the fixed branch uses the
                    // configured duplex mode.
                    appendToOutput(sheetFile, dest, finalName, questionnaire, enc, null, DuplexAdjustment.NO_DUPLEX);
                } else { // Fixed permutation
                    var permutation = new HashMap<FragenkatalogQuestionCatalog, Integer>();
                    // With more than one variant, every course gets index 1. With zero or one
                    // variant the permutation is cleared.
                    if (numberOfPermutations > 1) {
                        assignPermutation(permutation, exam, 1);
                    } else {
                        resetPermutation();
                    }
                    // Outside preview, the stored variant number is overwritten with an empty
                    // string and saved.
                    if (outputMode != OutputMode.PREVIEW) {
                        questionnaire.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, "");
                        questionnaire.save();
                    }
                    appendToOutput(sheetFile, dest, finalName, questionnaire, enc, null, this.duplexMode);
                    // A preview renders only the first course.
                    if (outputMode == OutputMode.PREVIEW) {
                        break;
                    }
                }

            } catch (DocumentException | IOException e) {
                LOG.log(Level.SEVERE, "Generation of questionnaires failed.", e);
                throw new DataException(Messages.getString("genquestionnaires.err.generation.failed"), e);
            }
        }
    }


    /**
     * Generates for each member of questionnaires an PDF document including the permutated questionnaire and answer sheet.
     */
    private void generateSplitQuestionnaires(final File tempDir, final PdfCopy dest,
                                             final PdfEncryptionSettings enc) throws DataException {
        // Each course's question sheet is appended to dest just before its answer sheet. In
        // separate-file modes, appendToOutput also merges the two into one file per course.
        FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
        int numberOfPermutations = exam.getVariantCount();

        // Unlike the combined run, spacing height, duplex mode, solutions and appendix are not set
        // here, so the generator keeps whatever was set earlier.
        this.pdfGenerator.setIncludeHeader(this.includeHeader);
        this.pdfGenerator.setMaxPoints(maxPoints);
        this.pdfGenerator.setMinPoints(minPoints);
        this.pdfGenerator.setMinPointsHint(minPoints);
        this.pdfGenerator.setGradeOffset(gradeOffset);
        this.pdfGenerator.setCourseTitle(courseTitle);
        this.pdfGenerator.setUseAnonymousNames(useAnonymousNames);
        this.pdfGenerator.setExamSubtitle(examSubtitle);
        this.pdfGenerator.setPageCountLimit(pageCountLimit);
        this.pdfGenerator.setOutputMode(outputMode);
        this.pdfGenerator.setShuffleVariants(this.shuffleVariants);
        this.pdfGenerator.setPrintSolutionSpace(this.printSolutionSpace);
        this.pdfGenerator.setPrintCoverPage(this.printCoverPage);

        if (this.rowCountOverride != null && !this.rowCountOverride.equals(50)) {
            this.pdfGenerator.setRowCountOverride(this.rowCountOverride);
        }

        if (this.answerSheetAvailability != null && this.answerSheetAvailability == AnswerSheetAvailability.AVAILABLE_ON_ANSWER_SHEET) {
            this.pdfGenerator.setKeepTogether(false);
        } else {
            this.pdfGenerator.setKeepTogether(true);
        }

        // With no variants, one temp file named quest serves every course. With variants,
        // sheetFile is reassigned per course in the loop.
        File sheetFile = null;
        if (numberOfPermutations == 0) { // No variants
            sheetFile = new File(tempDir, "quest");
            this.pdfGenerator.setOutputFile(sheetFile.getAbsolutePath());
            this.pdfGenerator.setEncryption(enc);
            this.pdfGenerator.setPermutation(null, null);
        }

        // Same answer-sheet setup as the individual run, except that footer text, solutions and
        // the signature, barcode and QR flags are not forwarded.
        this.questionnaireBuilder.setIncludeHeader(false);
        this.questionnaireBuilder.setMaxPoints(maxPoints);
        this.questionnaireBuilder.setMinPoints(minPoints);
        this.questionnaireBuilder.setMinPointsHint(minPoints);
        this.questionnaireBuilder.setGradeOffset(gradeOffset);
        this.questionnaireBuilder.setCourseTitle(null);
        this.questionnaireBuilder.setUseAnonymousNames(useAnonymousNames);
        this.questionnaireBuilder.setExamTitle(examTitle);
        this.questionnaireBuilder.setPageCountOption(pageCountOption);
        this.questionnaireBuilder.setOutputMode(outputMode);
        this.questionnaireBuilder.setShuffleVariants(this.shuffleVariants);
        this.questionnaireBuilder.setDuplexMode(this.duplexMode);
        this.questionnaireBuilder.setHeaderText(this.headerText);
        this.questionnaireBuilder.setMarkCorrections(this.printSolutionSpace);
        if (this.rowCountOverride != null && !this.rowCountOverride.equals(50)) {
            this.questionnaireBuilder.setRowCountOverride(this.rowCountOverride);
        }

        // Correct answers are kept only for AVAILABLE_ON_QUESTION_SHEET. Null and the other values
        // omit them.
        if (this.answerSheetAvailability != null && this.answerSheetAvailability == AnswerSheetAvailability.AVAILABLE_ON_QUESTION_SHEET) {
            this.questionnaireBuilder.setOmitCorrect(false);
        } else {
            this.questionnaireBuilder.setOmitCorrect(true);
        }


        int i = 0;
        int n = this.questionnaires.size();

        int nextPermutation = KlausApplication.getExamModel().getPermutationStart();

        /* Generate question sheet. */
        PermutationFileNameBuilder finalName = new PermutationFileNameBuilder(this.mergedFileName);
        // Per-course question sheets from the variant branch are collected here and deleted after
        // the loop.
        List<File> filesToDelete = new ArrayList<>();
        for (Course questionnaire : this.questionnaires) {
            try {
                fireProgress(
                    (int) (((double) i++ / (double) n) * 100.0),
                    Messages.getString("genquestionnaires.ti.gen.questionnaires"),
                    questionnaire.getLecturer().getFormalName());
                this.questionnaireBuilder.initialize(questionnaire, null, Language.getDefaultLanguage(), null);
                File sheetFile2 = TempFiles.createTempFile("Sheet", "pdf");
                this.questionnaireBuilder.setOutputFile(sheetFile2.getAbsolutePath());
                this.questionnaireBuilder.setEncryption(enc);
                if (!isFixedPermutation()) {        // Random permutation
                    if (numberOfPermutations == 0) {  // No variants
                        /* Generate sheet containing all questions. */
                        this.pdfGenerator.initialize(questionnaire, null, Language.getDefaultLanguage(), null);
                        this.pdfGenerator.setPermutation(null, null);
                        this.pdfGenerator.execute();
                        // The unpermuted question sheet is rendered and appended again for every
                        // course. It is then passed to appendToOutput as orig for merging into a
                        // per-course file.
                        PdfDocumentUtils.appendPdfFile(sheetFile.getAbsolutePath(), dest, duplexMode, enc.getOwnerPassword());
                        resetPermutation();
                        appendToOutput(sheetFile2, dest, finalName, questionnaire, enc, sheetFile, this.duplexMode);

                    } else { // Variants
                        // A stored variant selects this course's sheet and moves the counter to
                        // it. With 3 variants, a stored 1 means the next new course gets 2.
                        Integer per = KlausApplication.parsePermutationNumber(questionnaire);
                        HashMap<FragenkatalogQuestionCatalog, Integer> permutation = new HashMap<>();
                        if (per == null) {
                            questionnaire.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, String.valueOf(nextPermutation));
                            per = nextPermutation;
                            questionnaire.save();
                        } else {
                            nextPermutation = per;
                        }
                        /* Generate permutated exam. */
                        this.pdfGenerator.initialize(questionnaire, null, Language.getDefaultLanguage(), null);
                        // The name joins the course id and the variant, so each course gets its
                        // own file. For example, id 17 and variant 2 give quest172.
                        sheetFile = new File(tempDir, "quest" + questionnaire.getIdChecked() + per);
                        this.pdfGenerator.setOutputFile(sheetFile.getAbsolutePath());
                        this.pdfGenerator.setEncryption(enc);
                        permutation.put(exam, per);
                        this.pdfGenerator.setPermutation(permutation, exam.getVariantName(per));
                        this.pdfGenerator.execute();
                        filesToDelete.add(sheetFile);
                        PdfDocumentUtils.appendPdfFile(sheetFile.getAbsolutePath(), dest, duplexMode, enc.getOwnerPassword());
                        // Here nextPermutation equals per in both branches, so the answer sheet
                        // gets the same variant as the question sheet.
                        assignPermutation(permutation, exam, nextPermutation);
                        appendToOutput(sheetFile2, dest, finalName, questionnaire, enc, sheetFile, this.duplexMode);
                        // Advances after every course in this branch, including courses whose
                        // variant was already stored.
                        nextPermutation = (nextPermutation + 1) % numberOfPermutations;
                    }
                } else { // Fixed permutation
                    // The fixed layout in the split run renders no question sheet and clears the
                    // permutation. The individual run picks index 1 instead.
                    resetPermutation();
                    if (outputMode != OutputMode.PREVIEW) {
                        questionnaire.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, "");
                        questionnaire.save();
                    }
                    appendToOutput(sheetFile2, dest, finalName, questionnaire, enc, null, this.duplexMode);
                    if (outputMode == OutputMode.PREVIEW) {
                        break;
                    }
                }

            } catch (DocumentException | IOException e) {
                LOG.log(Level.SEVERE, "Generation of questionnaires failed.", e);
                throw new DataException(Messages.getString("genquestionnaires.err.generation.failed"), e);
            }
        }
        // Only the variant branch fills the list. With no variants, the single quest file is not
        // in it.
        if (numberOfPermutations > 0) {
            for (File f : filesToDelete) {
                if (!f.delete()) {
                    LOG.log(Level.SEVERE, "Could not delete " + f);
                }
            }
        }
    }

    /**
     * For each variant, writes a question sheet file and a merged file of the answer sheets of the
     * courses on that variant. With combined sheets, each answer sheet gets its own copy of the
     * question sheet in front, and the standalone question sheet is deleted.
     */
    private void generatePerVariantQuestionnaires(final File parent, final PdfEncryptionSettings enc,
                                                  final boolean alternativeBuilder) throws DataException {
        FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
        int numberOfPermutations = exam.getVariantCount();
        // This mode needs at least one variant, because the files are named by variant.
        if (numberOfPermutations == 0) {
            throw new DetailedException("Die Klausur hat keine Varianten");
        }

        // Courses without a stored variant get one before the loop, so the equality test below can
        // match them.
        this.assignVariants(numberOfPermutations);
        for (int i = 0; i < numberOfPermutations; ++i) {
            // Progress is reported as the variant index out of the variant count, not as a
            // percentage.
            fireProgress(i, numberOfPermutations, Messages.getString("genquestionnaires.ti.gen.questionnaires"),
                exam.getVariantName(i));
            String variantName = exam.getVariantName(i);

            List<File> toMerge = new LinkedList<>();
            /* Generate questionnaire. */
            File questionnaire = this.generateVariantQuestionnaire(parent, enc, i, variantName);
            for (Course participant : this.questionnaires) {
                // Objects.equals compares the boxed number with i, so a course whose number is
                // null never matches.
                if (Objects.equals(KlausApplication.parsePermutationNumber(participant), i)) {
                    File sheetFile = this.generateAnswerSheet(enc, participant);
                    if (alternativeBuilder) {
                        sheetFile = this.mergeQuestionnaireAndSheet(questionnaire, sheetFile, enc);
                    }
                    toMerge.add(sheetFile);
                }
            }
            // Answer sheets go to Antwortbogen_ files. With combined sheets the prefix becomes
            // Pruefung_ and the Fragebogen_ file is removed, since every sheet already starts with
            // it.
            var prefix = "Antwortbogen_";
            if (alternativeBuilder) {
                prefix = "Pruefung_";
                if (!questionnaire.delete()) {
                    LOG.log(Level.SEVERE, "Could not delete " + questionnaire);
                }
            }
            File target = new File(parent, prefix + variantName + ".pdf");
            // A variant with no matching courses still calls mergePdfFiles, with an empty array.
            PdfDocumentUtils.mergePdfFiles(toMerge.toArray(new File[0]), target.getAbsolutePath(), enc, this.duplexMode);
        }
    }

    /**
     * Returns a new temp file holding a copy of the question sheet followed by the answer sheet.
     * The original question sheet is left in place for the next course.
     */
    private File mergeQuestionnaireAndSheet(final File questionnaire, final File sheet, final PdfEncryptionSettings enc)
        throws DataException {
        try {
            File combinedFile = TempFiles.createTempFile("Conc", "pdf");
            File questionnaireCopy = TempFiles.createTempFile("Quest", "pdf");

            Stuff.copyFile(questionnaire, questionnaireCopy);
            PdfDocumentUtils.mergePdfFiles(new File[]{questionnaireCopy, sheet}, combinedFile, enc, this.duplexMode);

            return combinedFile;
        } catch (DocumentException | IOException e) {
            LOG.log(Level.SEVERE, "Generation of questionnaires failed.", e);
            throw new DataException(Messages.getString("genquestionnaires.err.generation.failed"), e);
        }
    }

    /**
     * Gives each course without a stored variant the next index and saves it. With start 0, 2
     * variants and three new courses, they get 0, 1 and 0; courses that already have a variant do
     * not move the counter.
     */
    private void assignVariants(final int numberOfPermutations) {
        int nextPermutation = KlausApplication.getExamModel().getPermutationStart();
        for (Course participant : this.questionnaires) {
            if (KlausApplication.parsePermutationNumber(participant) == null) {
                Integer per = nextPermutation;
                participant.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, String.valueOf(per));
                participant.save();
                nextPermutation = (nextPermutation + 1) % numberOfPermutations;
            }
        }
    }

    /**
     * Renders question sheet i straight into parent as Fragebogen_ plus the variant name plus
     * .pdf, and returns that file. The appendix flag is not set here.
     */
    private File generateVariantQuestionnaire(final File parent, final PdfEncryptionSettings enc, final Integer i, final String variantName) {
        this.pdfGenerator.setSpacingHeight(this.startPage);
        this.pdfGenerator.setIncludeHeader(this.includeHeader);
        this.pdfGenerator.setMaxPoints(maxPoints);
        this.pdfGenerator.setMinPoints(minPoints);
        this.pdfGenerator.setMinPointsHint(minPoints);
        this.pdfGenerator.setGradeOffset(gradeOffset);
        this.pdfGenerator.setCourseTitle(courseTitle);
        this.pdfGenerator.setUseAnonymousNames(useAnonymousNames);
        this.pdfGenerator.setExamSubtitle(examSubtitle);
        this.pdfGenerator.setPageCountLimit(pageCountLimit);
        this.pdfGenerator.setDuplexMode(duplexMode);
        this.pdfGenerator.setOutputMode(outputMode);
        this.pdfGenerator.setSolutions(withSolutions);
        this.pdfGenerator.setShuffleVariants(this.shuffleVariants);
        this.pdfGenerator.setPrintSolutionSpace(this.printSolutionSpace);
        this.pdfGenerator.setPrintCoverPage(this.printCoverPage);

        // Initialised with the first course, as in the combined run, because one sheet serves
        // every course on this variant.
        this.pdfGenerator.initialize(this.questionnaires.get(0), null, Language.getDefaultLanguage(), null);
        File sheetFile = new File(parent, "Fragebogen_" + variantName + ".pdf");
        this.pdfGenerator.setOutputFile(sheetFile.getAbsolutePath());
        this.pdfGenerator.setEncryption(enc);

        if (this.rowCountOverride != null && !this.rowCountOverride.equals(50)) {
            this.pdfGenerator.setRowCountOverride(this.rowCountOverride);
        }

        if (this.answerSheetAvailability != null && this.answerSheetAvailability == AnswerSheetAvailability.AVAILABLE_ON_ANSWER_SHEET) {
            this.pdfGenerator.setKeepTogether(false);
        } else {
            this.pdfGenerator.setKeepTogether(true);
        }

        FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
        HashMap<FragenkatalogQuestionCatalog, Integer> permutation = new HashMap<>();
        permutation.put(exam, i);
        this.pdfGenerator.setPermutation(permutation, exam.getVariantName(i));
        this.pdfGenerator.execute();
        return sheetFile;
    }


    /**
     * Renders one course's answer sheet for its stored variant into a new temp file and returns it
     * without appending it anywhere.
     */
    private File generateAnswerSheet(final PdfEncryptionSettings enc, final Course participant)
        throws DataException {
        // Same setup as the individual run, except that the signature-field flag is not forwarded
        // here.
        this.questionnaireBuilder.setIncludeHeader(false);
        this.questionnaireBuilder.setMaxPoints(maxPoints);
        this.questionnaireBuilder.setMinPoints(minPoints);
        this.questionnaireBuilder.setMinPointsHint(minPoints);
        this.questionnaireBuilder.setGradeOffset(gradeOffset);
        this.questionnaireBuilder.setCourseTitle(null);
        this.questionnaireBuilder.setUseAnonymousNames(useAnonymousNames);
        this.questionnaireBuilder.setExamTitle(examTitle);
        this.questionnaireBuilder.setPageCountOption(pageCountOption);
        this.questionnaireBuilder.setOutputMode(outputMode);
        this.questionnaireBuilder.setShuffleVariants(this.shuffleVariants);
        this.questionnaireBuilder.setDuplexMode(this.duplexMode);
        this.questionnaireBuilder.setHeaderText(this.headerText);
        this.questionnaireBuilder.setFooterText(this.footerText);
        this.questionnaireBuilder.setSolutions(withSolutions);
        this.questionnaireBuilder.setShowAnswers(this.printBarcodes);
        this.questionnaireBuilder.setShowNumbers(this.printQrCode);
        this.questionnaireBuilder.setMarkCorrections(this.printSolutionSpace);
        if (this.rowCountOverride != null && !this.rowCountOverride.equals(50)) {
            this.questionnaireBuilder.setRowCountOverride(this.rowCountOverride);
        }

        if (this.answerSheetAvailability != AnswerSheetAvailability.AVAILABLE_ON_QUESTION_SHEET) {
            this.questionnaireBuilder.setOmitCorrect(true);
        } else {
            this.questionnaireBuilder.setOmitCorrect(false);
        }

        FragenkatalogQuestionCatalog exam = KlausApplication.getExamModel();
        try {
            /* Generate answer sheet. */
            this.questionnaireBuilder.initialize(participant, null, Language.getDefaultLanguage(), null);
            File sheetFile = TempFiles.createTempFile("Sheet", "pdf");
            this.questionnaireBuilder.setOutputFile(sheetFile.getAbsolutePath());
            this.questionnaireBuilder.setEncryption(enc);
            // The stored number is read again. assignVariants has already run, so matched courses
            // have one, and a null would fail when unboxed into the int parameter.
            assignPermutation(new HashMap<>(), exam, KlausApplication.parsePermutationNumber(participant));
            this.questionnaireBuilder.execute();
            return sheetFile;
        } catch (DocumentException | IOException e) {
            LOG.log(Level.SEVERE, "Generation of questionnaires failed.", e);
            throw new DataException(Messages.getString("genquestionnaires.err.generation.failed"), e);
        }
    }

    /**
     * @return Whether a fixed permutation is used by the layout.
     */
    protected boolean isFixedPermutation() {
        return this.permutationMode == ExamLayout.FIXED;
    }

    /**
     * The cast selects the HashMap-typed setPermutation overload when passing null, which clears
     * the builder's variant.
     */
    private void resetPermutation() {
        this.questionnaireBuilder.setPermutation((HashMap<FragenkatalogQuestionCatalog, Integer>) null, null);
    }

    /**
     * Puts the exam's index into the given map, changing it in place, and hands it to the answer
     * builder with that variant's name.
     */
    private void assignPermutation(final HashMap<FragenkatalogQuestionCatalog, Integer> tmp,
                                   final FragenkatalogQuestionCatalog exam,
                                   final int nextPermutation) {
        tmp.put(exam, nextPermutation);
        this.questionnaireBuilder.setPermutation(tmp, exam.getVariantName(nextPermutation));
    }

    /**
     * Renders the prepared answer sheet. In ONE_MERGED and TWO_MERGED it is appended to dest and
     * deleted; otherwise it is stored as its own file under outputPath, merged after orig when
     * orig is given.
     */
    private void appendToOutput(final File sheetFile, final PdfCopy dest, final FileNameBuilder finalName,
                                final Course questionnaire, final PdfEncryptionSettings enc, final File orig,
                                final DuplexAdjustment duplexMode) throws DataException, IOException {
        this.questionnaireBuilder.execute();
        if (this.mergeMode == PdfCompositionMode.ONE_MERGED || this.mergeMode == PdfCompositionMode.TWO_MERGED) {
            PdfDocumentUtils.appendPdfFile(sheetFile.getAbsolutePath(), dest, duplexMode, enc.getOwnerPassword());
            if (!sheetFile.delete()) {
                LOG.log(Level.SEVERE, "Could not delete " + sheetFile);
            }
        } else {
            // The name comes from the mergedFileName rule, and the questionnaire id placeholder is
            // then filled in.
            String path = finalName.buildPathForResult(
                questionnaire, questionnaire.getLecturer(), Language.getDefaultLanguage(), null);
            path = SettingSupport.fillQuestionnaireId(path, questionnaire, Language.getDefaultLanguage());
            // For example, with resultFileName results.pdf, a built name results becomes
            // results_000.pdf.
            if ((path + ".pdf").equals(this.resultFileName)) {
                path += "_000"; // Avoid a clash with the result file name.
            }
            File target = new File(this.outputPath, path + ".pdf");
            // orig is the question sheet and goes first. Both inputs are deleted after the merge,
            // and only a failed delete of orig is logged.
            if (orig != null) {
                PdfDocumentUtils.mergePdfFiles(new File[]{orig, sheetFile},
                    target.getAbsolutePath(), enc, duplexMode, false);
                sheetFile.delete();
                if (!orig.delete()) {
                    LOG.log(Level.SEVERE, "Could not delete " + orig);
                }
            } else {
                // Without a question sheet, the answer sheet is moved rather than merged, so no
                // temp file remains.
                Stuff.moveFile(sheetFile, target);
            }
        }
    }

    /**
     * Returns a descriptive name for this process.
     *
     * @return Name.
     */
    @Override
    public String getName() {
        return Messages.getString("genquestionnaires.ti.generate.split.questionnaires");
    }


    /**
     * @return How much information is shown in a progress dialog.
     */
    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }


    /**
     * Configures the generation of a single merged document.
     *
     * @param questionnaires Courses to generate questionnaires for.
     * @param outputPath     Path to store the generated documents.
     */
    public void generateOneMerged(final List<Course> questionnaires, final String outputPath,
                                  final boolean shuffleVariants, final boolean header,
                                  final boolean useAnonymousNames, final String courseTitle,
                                  final String examTitle, final Integer pageCountOpt,
                                  final String examSubtitle, final Integer pageCountLimit,
                                  final OutputMode outputMode, final ExamLayout permutationMode,
                                  final int rowMode) {
        // ONE_MERGED passes no file names, so mergedFileName and resultFileName become null.
        this.configure(
            questionnaires, outputPath, shuffleVariants, header, useAnonymousNames,
            courseTitle, examTitle, pageCountOpt, examSubtitle, pageCountLimit, outputMode,
            permutationMode, PdfCompositionMode.ONE_MERGED, null, null, rowMode);
    }


    /**
     * Configures the generation of individual documents.
     *
     * @param questionnaires Courses to generate questionnaires for.
     * @param outputPath     Path to store the generated documents.
     */
    public void generateIndividual(final List<Course> questionnaires, final String outputPath,
                                   final boolean shuffleVariants, final boolean header,
                                   final boolean useAnonymousNames, final String courseTitle,
                                   final String examTitle, final Integer pageCountOpt,
                                   final String examSubtitle, final Integer pageCountLimit,
                                   final OutputMode outputMode, final ExamLayout permutationMode,
                                   final String mergedFileName, final String resultFileName, final int rowMode) {
        this.configure(
            questionnaires, outputPath, shuffleVariants, header, useAnonymousNames,
            courseTitle, examTitle, pageCountOpt, examSubtitle, pageCountLimit, outputMode,
            permutationMode, PdfCompositionMode.INDIVIDUAL, mergedFileName, resultFileName, rowMode);
    }


    public void generateTwoMerged(final List<Course> questionnaires, final String outputPath,
                                  final boolean shuffleVariants, final boolean header,
                                  final boolean useAnonymousNames, final String courseTitle,
                                  final String examTitle, final Integer pageCountOpt,
                                  final String examSubtitle, final Integer pageCountLimit,
                                  final OutputMode outputMode, final ExamLayout permutationMode,
                                  final String mergedFileName, final String resultFileName, final int rowMode) {
        // TWO_MERGED is the only mode in which configure adds .pdf to mergedFileName.
        this.configure(
            questionnaires, outputPath, shuffleVariants, header, useAnonymousNames,
            courseTitle, examTitle, pageCountOpt, examSubtitle, pageCountLimit, outputMode,
            permutationMode, PdfCompositionMode.TWO_MERGED, mergedFileName, resultFileName, rowMode);
    }


    public void generateByVariant(final List<Course> questionnaires, final String outputPath,
                                  final boolean shuffleVariants, final boolean header,
                                  final boolean useAnonymousNames, final String courseTitle,
                                  final String examTitle, final Integer pageCountOpt,
                                  final String examSubtitle, final Integer pageCountLimit,
                                  final OutputMode outputMode, final ExamLayout permutationMode,
                                  final String mergedFileName, final String resultFileName, final int rowMode) {
        // Per-variant execution names its files by variant, so mergedFileName and resultFileName
        // are stored but not read on that path.
        this.configure(
            questionnaires, outputPath, shuffleVariants, header, useAnonymousNames,
            courseTitle, examTitle, pageCountOpt, examSubtitle, pageCountLimit, outputMode,
            permutationMode, PdfCompositionMode.PER_VARIANT, mergedFileName, resultFileName, rowMode);
    }


    /**
     * Stores the generation settings and prepares the answer sheet builder.
     *
     * @param questionnaires   Courses to generate questionnaires for.
     * @param outputPath       Path to store the generated documents.
     * @param mergeMode        How the generated documents are combined.
     * @param mergedFileName   File name rule for the generated documents.
     * @param resultFilePrefix Name of the result file.
     */
    private void configure(
        final List<Course> questionnaires, final String outputPath,
        final boolean shuffleVariants, final boolean header,
        final boolean useAnonymousNames, final String courseTitle,
        final String examTitle, final Integer pageCountOpt, final String examSubtitle,
        final Integer pageCountLimit, final OutputMode outputMode, final ExamLayout permutationMode,
        final PdfCompositionMode mergeMode, final String mergedFileName,
        final String resultFilePrefix, final int numberOfRows) {
        // Only these fields change here. Values from the separate setters, such as duplex mode or
        // points, survive a new configure.
        this.shuffleVariants = shuffleVariants;
        this.courseTitle = courseTitle;
        this.outputMode = outputMode;

        this.questionnaires = questionnaires;
        this.outputPath = outputPath;
        this.includeHeader = header;
        this.useAnonymousNames = useAnonymousNames;
        this.examTitle = examTitle;
        this.pageCountOption = pageCountOpt;
        this.examSubtitle = examSubtitle;
        this.pageCountLimit = pageCountLimit;
        this.permutationMode = permutationMode;
        this.mergeMode = mergeMode;
        // .pdf is appended unless already present: results becomes results.pdf, results.pdf stays
        // as it is, and null stays null.
        String filePrefix = resultFilePrefix;
        if (filePrefix != null && !filePrefix.endsWith(".pdf")) {
            filePrefix += ".pdf";
        }
        String mergedResultsFileName = mergedFileName;
        if (mergeMode == PdfCompositionMode.TWO_MERGED && mergedResultsFileName != null
            && !mergedResultsFileName.endsWith(".pdf")) {
            mergedResultsFileName += ".pdf";
        }
        this.mergedFileName = mergedResultsFileName;
        this.resultFileName = filePrefix;

        /* Prepare report builder. */
        if (permutationMode == ExamLayout.FIXED || permutationMode == ExamLayout.MATRIX) {
            // numberOfRows reaches only the matrix layout. The other builders ignore it.
            this.questionnaireBuilder = this.createMatrixLayout(permutationMode, numberOfRows);
            this.pdfGenerator.setLayoutMode(permutationMode);
        } else {
            this.questionnaireBuilder = this.createBuilder();
            this.pdfGenerator.setLayoutMode(null);
        }
    }

    /**
     * true returns AnswerSheetPdfExport and false returns QuestionPdfDocument. Subclasses may
     * override this choice.
     */
    protected AnswerSheetPdfExport createBuilder() {
        if (this.useAlternativeBuilder) {
            return new AnswerSheetPdfExport();
        }
        return new QuestionPdfDocument();
    }

    /**
     * Factory hook for subclasses. rowMode is passed through unchanged.
     */
    protected MatrixLayout createMatrixLayout(final ExamLayout matrixPermutation, final int rowMode) {
        return new MatrixLayout(matrixPermutation, rowMode);
    }

    public void setDuplexMode(final DuplexAdjustment duplexMode) {
        this.duplexMode = duplexMode;
    }

    public void setAnswerSheetAvailability(final AnswerSheetAvailability availability) {
        this.answerSheetAvailability = availability;
    }

    public void setRenderer(final PrintOption languageType) {
        this.languageSettings = languageType;
    }

    public void setRowCountOverride(final Integer rowCountOverride) {
        this.rowCountOverride = rowCountOverride;
    }

    public void setStartPage(final int startPage) {
        this.startPage = startPage;
    }

    public void setHeaderText(final String headerText) {
        this.headerText = headerText;
    }

    public void setFooterText(final String footerText) {
        this.footerText = footerText;
    }

    /**
     * Returns the stored list itself, which is null until configure runs.
     */
    public List<Course> getQuestionnaires() {
        return questionnaires;
    }

    public void setMaxPoints(final Integer maxPoints) {
        this.maxPoints = maxPoints;
    }

    public void setMinPoints(final Integer minPoints) {
        this.minPoints = minPoints;
    }

    public void setGradeOffset(final Integer gradeOffset) {
        this.gradeOffset = gradeOffset;
    }

    /**
     * Rebuilds the answer builder only when the flag changes. Called after configure, it replaces
     * whatever builder configure chose, including a matrix layout.
     */
    public void setAlternativeBuilder(final boolean useAlternativeBuilder) {
        if (this.useAlternativeBuilder != useAlternativeBuilder) {
            this.useAlternativeBuilder = useAlternativeBuilder;
            this.questionnaireBuilder = this.createBuilder();
        }
    }

    public boolean isAlternativeBuilder() {
        return this.useAlternativeBuilder;
    }

    public void setPrintBarcodes(final boolean printBarcodes) {
        this.printBarcodes = printBarcodes;
    }

    public void setPrintSignatureField(final boolean signatureField) {
        this.printSignatureField = signatureField;
    }

    public void setPrintQrCode(final boolean printQrCodes) {
        this.printQrCode = printQrCodes;
    }

    public void setPrintSolutionSpace(final boolean solutionSpace) {
        this.printSolutionSpace = solutionSpace;
    }

    public void setPrintCoverPage(final boolean printCoverPage) {
        this.printCoverPage = printCoverPage;
    }
}
