/*
 * Prints exams in two phases. startPrinting asks for the output file or folder and groups the
 * participants: by question group in normal mode, otherwise as one unnamed group of blank sheets.
 * It then builds one PrintTarget per output document and asks before overwriting existing files.
 * createTask wraps those targets in a PrintExamTask, whose job calls printItemNormal or
 * printItemToFile for each target. A generated PDF may first go to a temporary file and then be
 * merged with a calibration sheet or copied into place; every final path is collected in
 * generatedFiles, which is shown as the task's result. startPrinting must run before createTask,
 * which returns null while no targets exist.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PrintExamsActionCreator {

    static final Logger LOG = Logger.getLogger(PrintExamsActionCreator.class.getName());

    @NonNls
    protected static final String QUESTIONNAIRE_FILENAME = Messages.getString("printexam.de.questionnaire.filename");
    @NonNls
    protected static final String ADDITIONAL_QUESTIONNAIRE_FILENAME = Messages.getString("printexam.de.additional.questionnaire.filename");
    @NonNls
    protected static final String PREVIEW_FILENAME = Messages.getString("printexam.de.preview.filename");

    /**
     * Used in every mode other than NORMAL and PREVIEW; its file name is cleared before each
     * dialog.
     */
    @NonNls
    private final ReportFileField defaultSaveConfig = new ReportFileField(
            FileDialogMode.SAVE_FILE, "pdf", RecoParams.klausSaveKlausur, Messages.getString("printexam.de.questionnaire.filename"), KlausApplication.getFilePrefixSupplier());
    @NonNls
    final List<String> generatedFiles = new ArrayList<>();

    final OutputMode mode;
    final SheetExporter printOptions;
    private final boolean interactive;

    /**
     * Stays null until startPrinting gets past the file dialog.
     */
    private List<PrintTarget> printItems;

    /**
     * Set by createTask. The print methods and the finish listener read it, so they rely on
     * createTask having run.
     */
    PrintExamTask progressTask;

    protected PrintExamsActionCreator(OutputMode mode, SheetExporter printOptions, boolean interactive) {
        this.mode = mode;
        this.printOptions = printOptions;
        this.interactive = interactive;
    }

    /**
     * Maximum participants per document, read from configuration. buildPrintItems uses it to split
     * merged output into several files.
     */
    protected int getParticipantsPerDocument() {
        return Config.getInt("user.participants.per.document");
    }

    /**
     * Every call builds a fresh task over the current targets, with a PrintFinishListener
     * attached.
     */
    public ActionTask createTask() {
        if (printItems == null) {
            LOG.log(Level.WARNING, "no print items in PrintExamsActionCreator!");
            return null;
        }
        progressTask = new PrintExamTask(this);
        progressTask.apply(printItems);
        progressTask.setFinishedListener(createFinishListener());
        return progressTask;
    }

    protected ActionFinishedListener createFinishListener() {
        return new PrintFinishListener(this);
    }


    /**
     * Returns true when printing may go ahead. It returns false when the file dialog is cancelled
     * (participants added since the snapshot are detached) or when the user declines to overwrite
     * files. The print mode is set first because isPdfFormMode reads it later.
     */
    public boolean startPrinting(QuestionGroupSource source) {

        KlausApplication.setPrintMode(printOptions.getLayout());
        // Snapshot taken before anything else, so that the abort paths release only the
        // participants added after this point.
        List<Course> participants = KlausApplication.getNonDefaultParticipants();
        File defaultFile = chooseOutputFile();
        if (defaultFile == null) {
            abortAndRelease(participants);
            return false;
        }
        Map<String, List<Course>> groups;
        List<Course> singleGroup = null;
        Course calibrationEntry = null;
        // Normal printing uses the source's question groups plus a calibration course. Every other
        // mode uses one group of blank sheets; the Math.max ensures that an exam with zero sheets
        // still gets one.
        if (mode == OutputMode.NORMAL) {
            groups = source.getQuestionGroups();
            calibrationEntry = createCalibrationEntry();
        } else {
            singleGroup = ExamPrintPanel.createSheets(Math.max(KlausApplication.getExamModel().getSheetCount(), 1));
            // The only key is "", so buildPrintItems adds no group prefix in these modes.
            groups = new SingleGroupMap(this, 1, singleGroup);
        }

        generatedFiles.clear();
        // generatedFiles is cleared before the targets are built, so results from an earlier run
        // never appear in this one.
        printItems = buildPrintItems(defaultFile, printOptions.collectFiles(groups, defaultFile), groups, singleGroup, calibrationEntry);
        List<File> files = collectExistingFiles(printItems);
        // The chosen file is not part of the overwrite question; only other targets that already
        // exist are listed.
        files.remove(defaultFile);
        // confirmOverwrite returns true when the user aborts, hence the negation.
        return !confirmOverwrite(participants, files);
    }




    @Nullable
    private List<PrintTarget> buildPrintItems(File cfgfile, Map<PrintJobType, List<String>> filepatterns, Map<String, List<Course>> groups, List<Course> singleGroup, Course calibrationEntry) {
        List<PrintTarget> printItems;

        int paperCount = getParticipantsPerDocument();
        // eigentlich ist das aber nur bei aggregate mode relevant
        // bei aggregate mode muss aber zumindest eine Datei angegeben werden:

        File sourceFile = cfgfile;
        // All target files are resolved inside this folder: the chosen directory itself, or the
        // parent of the chosen file.
        if (!sourceFile.isDirectory()) {
            sourceFile = sourceFile.getParentFile();
        }

        String filename = "";
        List<String> comb1 = null;
        List<String> comb2 = null;

        // The merged modes name the aggregate file from the first ALL_ANSWER_SHEETS pattern, or
        // failing that the first ALL_IN_ONE pattern; having neither is an error. In other modes
        // filename stays "", so aggregateTarget is the folder itself.
        if (printOptions.getPdfMode() == PdfCompositionMode.ONE_MERGED || printOptions.getPdfMode() == PdfCompositionMode.TWO_MERGED) {
            comb1 = filepatterns.get(PrintJobType.ALL_ANSWER_SHEETS);
            comb2 = filepatterns.get(PrintJobType.ALL_IN_ONE);
            if (comb1 != null) {
                filename = comb1.get(0);
            } else if (comb2 != null){
                filename = comb2.get(0);
            } else {
                throw new IllegalStateException("No pattern given");
            }

            filename = ensurePdfExtension(filename);
        }

        File aggregateTarget = new File(sourceFile, filename);

        // One list is shared by every target built here, so files added to it for one target are
        // seen by all of them.
        List<File> extraFiles = new ArrayList<>();
        printItems = new ArrayList<>();

        for (Map.Entry<String, List<Course>> entry : groups.entrySet()) {
            String group = entry.getKey();
            // Example: the group key "A" becomes the prefix "A_". The empty key of a single group
            // adds no prefix.
            if (!group.isEmpty()) {
                group += '_';
            }
            List<Course> part = entry.getValue();
            if (printOptions.getPdfMode() == PdfCompositionMode.INDIVIDUAL) {
                // The INDIVIDUAL patterns are taken out of the map, and their files become extra
                // files of this target.
                List<String> individualFiles = filepatterns.remove(PrintJobType.INDIVIDUAL);
                for (String f : individualFiles) {
                    extraFiles.add(new File(sourceFile, ensurePdfExtension(f)));
                }
                PrintTarget job = new PrintTarget(this, cfgfile, part, singleGroup, calibrationEntry, extraFiles);
                job.rename(group);
                printItems.add(job);
            } else if (printOptions.getPdfMode() == PdfCompositionMode.PER_VARIANT) {
                List<String> individualFiles = filepatterns.remove(PrintJobType.PERMUTATION);
                for (String f : individualFiles) {
                    extraFiles.add(new File(sourceFile, ensurePdfExtension(f)));
                }
                PrintTarget job = new PrintTarget(this, cfgfile, part, singleGroup, calibrationEntry, extraFiles);
                job.rename(group);
                printItems.add(job);
            } else {
                // If the group fits into one chunk, a single aggregate target is made. Otherwise
                // the aggregate name is taken out of the combined pattern lists, and each chunk's
                // file name is added in its place, so those lists name the files actually written.
                Map<String, List<Course>> splitted = Stuff.splitIntoChunks(part, paperCount);
                if (splitted.size() == 1) {
                    PrintTarget job = new PrintTarget(this, aggregateTarget, part, singleGroup, calibrationEntry, extraFiles);
                    job.rename(group);
                    printItems.add(job);
                } else {
                    if (comb2 != null && comb2.contains(filename)) {
                        comb2.remove(filename);
                    }
                    if (comb1 != null && comb1.contains(filename)) {
                        comb1.remove(filename);
                    }

                    for (Map.Entry<String, List<Course>> subEntry : splitted.entrySet()) {
                        PrintTarget job = new PrintTarget(this, aggregateTarget, subEntry.getValue(), singleGroup, calibrationEntry, extraFiles);
                        // The chunk key prefix is applied before the group prefix.
                        job.rename(subEntry.getKey() + '_');
                        job.rename(group);
                        printItems.add(job);
                        if (comb2 != null) {
                            comb2.add(job.file.getName());
                        }
                        if (comb1 != null) {
                            comb1.add(job.file.getName());
                        }
                    }
                }
            }
        }

        // Each ALL_QUESTION_SHEETS pattern becomes a target with no participants. PrintExamJob
        // only records its file.
        if (printOptions.getPdfMode() == PdfCompositionMode.TWO_MERGED) {
            List<String> twoFiles = filepatterns.get(PrintJobType.ALL_QUESTION_SHEETS);
            for (String f : twoFiles) {
                File qts = new File(sourceFile, ensurePdfExtension(f));
                PrintTarget job = new QuestionSheetTarget(this, qts, null, null, null, null);
                printItems.add(job);
            }
        }

        return printItems;
    }

    @NotNull
    String ensurePdfExtension(String f) {
        if (!f.endsWith(".pdf")) {
            f += ".pdf";
        }
        return f;
    }

    /**
     * The path for modes other than NORMAL. The generator runs synchronously inside the current
     * job and produces a PDF that is locked against editing unless the unlocked-PDF feature is
     * allowed. The result is then copied to the target file when it was written elsewhere.
     */
    void printItemToFile(PrintTarget item, File tempQuestionnaire) throws DataException {
        ActionTask job = printOptions.generate(mode, tempQuestionnaire, null, item.printJobs,
                Initializer.isFeatureAllowed(Feature.KLAUS_UNLOCKED_PDFS) ? PrintOption.NONE : PrintOption.NO_EDITING, interactive);
        // Cancel and error both restore the perspective panels for these participants. The job
        // runs here, not in the runner: its error is that of the print task the runner runs.
        PrintCancelListener cancelListener = new PrintCancelListener(this, item.printJobs);
        job.setCanceledListener(cancelListener);
        progressTask.setErrorListener(cancelListener);
        job.setProgressListener(progressTask.getProgressListener2());
        job.preExecute();
        job.execute();

        copyToOutput(tempQuestionnaire, item.file, item.extraFiles, item.printJobs);

    }

    /**
     * The path for NORMAL mode. If the sequence limit check fails for this number of participants,
     * an error is shown and nothing is generated for the item.
     */
    void printItemNormal(PrintTarget item, @Nullable File calibrationFile, File tempQuestionnaire) throws DataException {
        if (!KlausMain.isWithinSequenceLimit(item.printJobs.size())) {
            showError(Messages.getString("printexam.er.no.id.left"));
            return;
        }
        // the temporary file is only locked when it is the final output
        boolean mergeCalibrationNeeded = !item.file.equals(tempQuestionnaire);
        PrintOption lockLevel = mergeCalibrationNeeded || Initializer.isFeatureAllowed(Feature.KLAUS_UNLOCKED_PDFS)
                || isPdfFormMode() ? PrintOption.NONE : PrintOption.NO_EDITING;
        ActionTask job = printOptions.generate(mode, tempQuestionnaire, null, item.printJobs, lockLevel, interactive);
        job.setProgressListener(progressTask.getProgressListener2());
        job.preExecute();
        job.execute();

        // The calibration sheet is written only while its file is missing or empty, so the first
        // item produces it and later items reuse it. It is then merged or listed according to the
        // naming scheme. Without calibration, EXTRA_DOCUMENT is passed with no calibration file,
        // so only the questionnaire is moved into place if needed.
        if (item.calibrationJob != null && !isPdfFormMode()) {
            if (!calibrationFile.exists() || calibrationFile.length() == 0) {
                saveCalibrationCopy(job, calibrationFile, item.calibrationJob);
            }

            mergeResults(calibrationFile, tempQuestionnaire, item.file, item.extraFiles, printOptions.getDuplexMode(), printOptions.getNamingScheme());
        } else {

            mergeResults(null, tempQuestionnaire, item.file, item.extraFiles, printOptions.getDuplexMode(), CalibrationPosition.EXTRA_DOCUMENT);
        }
    }


    /**
     * In EXTRA_DOCUMENT mode the calibration file stays separate and is listed as an extra file; a
     * merge happens only when the questionnaire was written to a different file than the output.
     * BEFORE puts the calibration pages first; any other position puts them after the
     * questionnaire. On a merge failure an error is shown and no file of this item is recorded.
     */
    private void mergeResults(@Nullable File calibrationFile, File tempQuestionnaire, File output, @Nullable List<File> extraFiles,
                              DuplexAdjustment duplex, CalibrationPosition position) {

        File[] sources = null;
        if (position == CalibrationPosition.EXTRA_DOCUMENT) {
            if (extraFiles == null) {
                extraFiles = new ArrayList<>();
            }
            if (calibrationFile != null) {
                extraFiles.add(calibrationFile);
            }
            if (!output.equals(tempQuestionnaire)) {
                sources = new File[] {tempQuestionnaire};
            }
        } else {

            sources = new File[2];

            if (position == CalibrationPosition.BEFORE) {
                sources[0] = calibrationFile;
                sources[1] = tempQuestionnaire;
            } else {
                sources[0] = tempQuestionnaire;
                sources[1] = calibrationFile;
            }
        }

        if (sources != null) {
            try {

                PrintOption lockLevel = Initializer.isFeatureAllowed(Feature.KLAUS_UNLOCKED_PDFS) ? PrintOption.NONE : PrintOption.NO_EDITING;
                PdfDocumentUtils.mergePdfFilesMove(sources, output.getAbsolutePath(), new PdfEncryptionSettings(lockLevel), duplex, false);

                // The calibration file is kept for reuse by later items; all other merged sources
                // are deleted.
                for (File tempFile : sources) {
                    if (!tempFile.equals(calibrationFile)) {
                        //noinspection ResultOfMethodCallIgnored
                        tempFile.delete();
                    }
                }
                // After a merge only the merged output is listed. This clears the caller's list,
                // which is shared by all targets, and it also drops a calibration file added
                // above; the final check below adds that file back.
                if (extraFiles == null) {
                    extraFiles = new ArrayList<>();
                } else {
                    extraFiles.clear();
                }
                extraFiles.add(output);
            } catch (DataException e) {
                showError(Messages.getString("generic.could.not.copy.tempfiles"));
                LOG.log(Level.SEVERE, "concatenation files", e);
                return;
            }
        } else if (!output.isDirectory()) {
            extraFiles.add(output);
        }
        // Duplicate paths are skipped because the shared extra list and the calibration file come
        // back for every item.
        for (File file : extraFiles) {
            if (!generatedFiles.contains(file.getAbsolutePath())) {
                generatedFiles.add(file.getAbsolutePath());
            }
        }
        if (position == CalibrationPosition.EXTRA_DOCUMENT && calibrationFile != null &&
                !generatedFiles.contains(calibrationFile.getAbsolutePath())) {

            generatedFiles.add(calibrationFile.getAbsolutePath());
        }

    }


    /**
     * Returns false when nothing would be overwritten or the user confirms. Returns true to abort,
     * after flushing each participant added since the snapshot; abortAndRelease detaches them
     * instead.
     */
    protected boolean confirmOverwrite(List<Course> participants, List<File> existingFiles) {
        if (existingFiles.isEmpty()) {
            return false;
        }

        ScrollablePanel overwritePanel = SwingHelpers.createListPanel(existingFiles,
                Messages.getString("printexam.ti.overwrite.files.question"), new PdfFileNameFormatter(this));

        int option = JOptionPane.showConfirmDialog(Application.getMainFrame(), overwritePanel,
                Messages.getString("printexam.ti.overwrite.files.question"), JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);

        if (option != JOptionPane.YES_OPTION) {
            MessageBus.info(Messages.getString("printexam.it.print.aborted"));
            for (Course newParticipant : KlausApplication.getNonDefaultParticipants()) {
                if (!participants.contains(newParticipant)) {
                    newParticipant.flush();
                }
            }
            return true;
        }
        return false;
    }

    @NotNull
    private List<File> collectExistingFiles(List<PrintTarget> printItems) {
        List<File> existingFiles = new ArrayList<>();
        for (PrintTarget item : printItems) {
            File file = item.file;
            if (!file.isDirectory() && file.exists()) {
                existingFiles.add(file);
            }
        }
        return existingFiles;
    }


    /**
     * Detaches the participants added after the snapshot. The removal is done on a copy, so the
     * application's own list is not changed.
     */
    private void abortAndRelease(List<Course> participants) {
        MessageBus.info(Messages.getString("printexam.it.print.aborted"));
        List<Course> r = new ArrayList<>(KlausApplication.getNonDefaultParticipants());
        r.removeAll(participants);
        KlausApplication.detachParticipants(r, false);
    }

    /**
     * True for INDIVIDUAL, TWO_MERGED and PER_VARIANT, except when previewing a PDF form. This
     * decides between a folder dialog and a single-file dialog: PREVIEW with PDF_FORM and
     * INDIVIDUAL gives false, so a file is asked for.
     */
    protected boolean needsMultipleFiles() {
        return !((mode == OutputMode.PREVIEW) && (printOptions.getLayout() == ExamLayout.PDF_FORM)) &&
                (printOptions.getPdfMode() == PdfCompositionMode.INDIVIDUAL ||
                printOptions.getPdfMode() == PdfCompositionMode.TWO_MERGED ||
                        printOptions.getPdfMode() == PdfCompositionMode.PER_VARIANT);
    }

    /**
     * Reads the mode that startPrinting stored in the application, not the layout of printOptions.
     */
    boolean isPdfFormMode() {
        ExamLayout printMode = KlausApplication.getPrintMode();
        return printMode == ExamLayout.PDF_FORM;
    }

    /**
     * Returns null when the print count confirmation is cancelled, and otherwise whatever file the
     * dialog leaves; startPrinting treats null as an abort. In NORMAL mode with several files, the
     * expected PDF names are registered with the dialog config before it is shown.
     */
    protected File chooseOutputFile() {

        ReportFileField cfg;
        switch (mode) {
            case NORMAL:
                cfg = normalSaveConfig();
                if (cfg != null && needsMultipleFiles()) {
                    printOptions.registerPdfFiles(cfg);
                }
                break;
            case PREVIEW:
                cfg = previewSaveConfig();
                break;
            default:
                cfg = defaultSaveConfig;
                // Clears a name left from an earlier dialog on this instance.
                cfg.setFileName((String) null);
                break;
        }


        if (cfg == null) {
            return null;
        }
        cfg.showDialog();
        return cfg.getFile();
    }

    protected void showError(String message) {
        SwingHelpers.showErrorMessage(message);
    }


    @NotNull
    private ReportFileField previewSaveConfig() {

        ReportFileField cfg;
        if (needsMultipleFiles()) {
            cfg = new ReportFileField(FileDialogMode.SAVE_DIR, RecoParams.klausSaveQuestionnairePreview);
        } else {
            cfg = new ReportFileField(FileDialogMode.SAVE_FILE,
                    "pdf", RecoParams.klausSaveQuestionnairePreview, PREVIEW_FILENAME,
                    KlausApplication.getFilePrefixSupplier()
            );
        }
        return cfg;
    }

    @Nullable
    private ReportFileField normalSaveConfig() {
        ReportFileField cfg;
        Boolean printMain = KlausApplication.confirmPrintCount();
        if (printMain == null) {
            return null;
        }

        if (needsMultipleFiles()) {
            TextSetting2 confItem = (printMain ? RecoParams.klausSaveKlausurDir : RecoParams.klausSaveAdditionalKlausurDir);
            cfg = new ReportFileField(FileDialogMode.SAVE_DIR, confItem);
        } else {
            TextSetting2 confItem = (printMain ? RecoParams.klausSaveKlausur :
                    RecoParams.klausSaveAdditionalKlausur);
            String base = printMain ? QUESTIONNAIRE_FILENAME : ADDITIONAL_QUESTIONNAIRE_FILENAME;
            cfg = new ReportFileField(FileDialogMode.SAVE_FILE, "pdf",
                    confItem, base, KlausApplication.getFilePrefixSupplier());
        }
        return cfg;
    }



    /**
     * Builds a course for a person named "calibration" in the current project. Normal printing
     * attaches it to every target, and it is used only to produce the calibration sheet.
     */
    private Course createCalibrationEntry() {
        String calib = "calibration";
        Person calibrationPerson = Person.create(new PersonData("", calib, calib, Secretariat.none, "", false,
                false, Application.getProject(), "", "", Language.getDefaultLanguage(), null));
        Course n = Course.create(new ScanKey(KlausApplication.getDatabase(), "-2",
                KlausMain.formatId(calibrationPerson.getId()),
                calibrationPerson, KlausApplication.getOrCreateKlausConfig(), CourseType.NONE,
                null, 0, true, null, null));

        return n;
    }

    /**
     * Writes an unencrypted calibration sheet to saveFile, using the duplex mode of the print
     * options. When the job is one of the two generator types, the questionnaire of its first
     * course is loaded; otherwise no questionnaire is set.
     */
    private void saveCalibrationCopy(ActionTask job, File saveFile, Course calibrationEntry) {

        CalibrationSheetGenerator calib = new CalibrationSheetGenerator();
        calib.setOutputMode(OutputMode.NORMAL);
        calib.setOutputPath(saveFile.getAbsolutePath());
        calib.setEncryptionSettings(new PdfEncryptionSettings(PrintOption.NONE));
        calib.setCourse(calibrationEntry, null, Language.getDefaultLanguage(), null);

        calib.setDuplexMode(printOptions.getDuplexMode());
        Collection<Course> questionnaires = null;
        if (job instanceof SplitQuestionnaireGenerator) {
            questionnaires = ((SplitQuestionnaireGenerator)job).getQuestionnaires();
        } else if (job instanceof PdfGenerationTask) {
            questionnaires = ((PdfGenerationTask)job).getQuestionnaires();
        }
        if (questionnaires != null && !questionnaires.isEmpty()) {
            Course course = questionnaires.iterator().next();
            calib.setQuestionnaire(AnswerDao.loadFromDB2(course.getLanguageId(Language.getDefaultLanguage())));
        }
        calib.preExecute();
        calib.execute();
    }

    /**
     * When the questionnaire was generated elsewhere, it is copied to the output, which is then
     * listed as an extra file; a failed copy only shows an error. The participants are returned to
     * the panels in every case. Extra paths are added here without a duplicate check.
     */
    private void copyToOutput(File tempQuestionnaire, File output, List<File> extraFiles, List<Course> printJobs) {

        if (!output.equals(tempQuestionnaire)) {
            try {
                Stuff.copyFile(tempQuestionnaire, output);
                if (extraFiles == null) {
                    extraFiles = new ArrayList<>();
                }
                extraFiles.add(output);
            } catch (IOException e) {
                showError(Messages.getString("generic.could.not.copy.tempfiles"));
                LOG.log(Level.SEVERE, "concatenation files", e);
            }
        } else if (!output.isDirectory()) {
            generatedFiles.add(output.getAbsolutePath());
        }
        KlausApplication.addPerspectivePanels(printJobs);
        if (extraFiles != null) {
            for (File file : extraFiles) {
                generatedFiles.add(file.getAbsolutePath());
            }
        }
        progressTask.setResultFiles(generatedFiles.stream().map(ResultFile::new).toList());

    }
}
