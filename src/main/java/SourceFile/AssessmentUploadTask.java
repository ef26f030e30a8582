/*
 * Uploads recognized exam pages from the ready-for-upload scan stage into the database and
 * afterwards moves their files on. execute first calls checkArguments2. That method reads every
 * rec file into pages, rejects unreadable or uncorrected pages (and, outside online mode,
 * duplicate pages), and asks whether already scored assessments should be replaced. execute then
 * optionally deletes old results, stores permutation numbers, runs one shared PaperInsertTask per
 * page and finally shows a single dialog about missing pages and repeated or reused id numbers.
 * write relies on recFiles, pages and skippedFiles left by execute to move the rec files and
 * optionally copy images under an id-based name.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.KlausMain;
import de.talvano.zensus.paper.AbstractRecognizedPage;

import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Fields are refilled by each execute call and read afterwards by write, so the instance carries
 * state from one step to the next.
 */
public class AssessmentUploadTask extends ActionTask implements Exportable {

    private static final Logger logger = Logger.getLogger(AssessmentUploadTask.class.getName());
    private static final String replaceButtonLabel = Messages.getString("klausupload.bt.overwrite.replace");
    private static final String addButtonLabel = Messages.getString("klausupload.bt.overwrite.add");
    private static final String cancelButtonLabel = Messages.getString("generic.bt.cancel");
    /**
     * Reused for every page; execute sets its scan file, image file, course, question list and
     * mappers again before each run.
     */
    private PaperInsertTask uploadTask;
    /**
     * Filled by execute from the loaded batch; checkArguments2 and write index it in step with
     * pages.
     */
    List<ImgRecPair> recFiles;
    /**
     * skippedFiles holds the rec files of pages that were already stored and not overwritten;
     * write leaves them in place.
     */
    private ArrayList<File> pendingFiles, skippedFiles;
    private ArrayList<AbstractRecognizedPage> pages;
    /**
     * True when the user chose to replace earlier results; then old data is deleted and every page
     * is inserted even if already present.
     */
    private boolean overwriteOld;
    /**
     * Maps each assessment id in the batch to the page numbers found for it; built by
     * checkArguments2 and null until that method gets that far.
     */
    private HashMap<Integer, HashSet<Integer>> pagesByAssessmentId;
    private final static String transferTitle = Messages.getString("klausupload.ti.transfer.assessments");
    /**
     * Passed to setExtractImageAnswers for every page in execute.
     */
    private boolean uploadFlag;
    private PageLabelProvider pageDescriber;
    /**
     * Source of the JDBC connections used when old results are deleted.
     */
    private Database connectionSource;


    public AssessmentUploadTask() {
        uploadFlag = false;
        uploadTask = new PaperInsertTask();
        pageDescriber = new PageLabelProvider();
        connectionSource = Initializer.getDbmsConfig();
    }

    @Override
    public void execute() throws DataException {

        ScanDirectories scanDirectories = Application.getScanDirectories();
        pendingFiles = new ArrayList<>();
        ScanBatch loaded = scanDirectories.loadPagesIn(ProcessingStage.READY_FOR_UPLOAD);

        // everything that has been moved to the upload directory is ready
        recFiles = new ArrayList<>(loaded.getNeedCorrectionPages());
        skippedFiles = new ArrayList<>();
        pendingFiles.addAll(loaded.getFailedFiles());

        // Reset so that the check below notices a run in which checkArguments2 did not build the
        // map.
        pagesByAssessmentId = null;


        fireProgress(5, transferTitle, Messages.getString("klausreco.pr.checking.recodata"));
        // checkArguments2 shows its own error dialogs and returns false on any rejected input or a
        // cancelled overwrite question; the exception here only ends the task.
        if (!checkArguments2()) {
            throw new DataException(Messages.getString("klausreco.er.could.not.transfer.assessments"));
        }

        if (pagesByAssessmentId == null) {
            throw new IllegalStateException("Please call checkArguments() first to ensure" +
                    "the rec-files are ok.");
        }

        // delete old entries
        if (overwriteOld) {
            fireProgress(10, transferTitle, Messages.getString("klausreco.pr.deleting.old"));
            // Deletes results only for courses whose assessment id occurs in this batch and that
            // already have answers; each deletion commits on its own connection, so a later
            // failure leaves earlier courses deleted.
            Set<Integer> integers = pagesByAssessmentId.keySet();
            for (Integer questionnaireId : integers) {
                AnswerDao questionnaire = AnswerDao.loadFromDB(questionnaireId);
                Course course = questionnaire.getCourse();
                if (ScoreCache.hasAnyAnswer(course)) {
                    Connection connection = null;
                    SQLException failure = null;
                    try {
                        connection = connectionSource.getConnection(getClass());
                        VoteRepository.deleteEvaluationData(connection, course);
                        connection.commit();
                    } catch (SQLException e) {
                        failure = e;
                        throw new DataException(Messages.getString("klausreco.er.could.not.delete.old"), e);
                    } finally {
                        // Returns the connection together with the failure, if any, whether or not
                        // the commit succeeded.
                        connectionSource.releaseConnection(connection, failure);
                    }
                }
            }
        }

        // store fixed permutation number
        if (KlausApplication.isFixedWithoutPermutations()) {
            fireProgress(11, transferTitle, Messages.getString("klausreco.pr.saving.selected.permutation"));

            int fixedPermutationCount = KlausApplication.getExamModel().getPermutationCount();
            boolean singlePermutation = fixedPermutationCount == 1;
            for (AbstractRecognizedPage page : pages) {
                // save permutation selection
                Course course = AnswerDao.loadFromDB(page.getId()).getCourse();
                // if single permutation, always use 0
                String newPermutationNumber = null;
                // With several permutations only page 1 carries the number, and checkArguments2
                // made sure each assessment in this mode has its page 1 in the batch; the first
                // marked answer id becomes the stored number.
                if (singlePermutation || page.getPage() == 1) {
                    if (singlePermutation) {
                        newPermutationNumber = "0";
                    } else {
                        // marked answers of the permutation question
                        List<?> numbers = page.getMarkedAnswerIds("-4");
                        newPermutationNumber = String.valueOf(numbers.get(0));
                    }
                    course.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, newPermutationNumber);
                    course.save();
                }
            }
        }

        int uploadFileCount = recFiles.size();
        Set<Course> courses = new HashSet<>();
        // The inserter is set up once for all pages: no area, no forced course, no file moving
        // (write moves the rec files later) and anonymity ignored.
        uploadTask.setArea(null);
        uploadTask.setForcedCourse(null);
        uploadTask.setMoveFiles(false);
        uploadTask.setIgnoreAnonymity(true);

        for (int i = 0; i < uploadFileCount; i++) {
            // setup
            fireProgress(i, uploadFileCount, 12, 90, transferTitle,
                    Messages.getString("klausupload.pr.transferring.assessment"));

            // recFiles and pages share indices, so pages.get(i) below is the recognized data of
            // this rec file.
            uploadTask.setScanFile(recFiles.get(i).getRecFile());

            uploadTask.setImageFile(recFiles.get(i).getImageFile());
            uploadTask.setExtractImageAnswers(uploadFlag);

            // try to load old entity
            AnswerDao existingQuestionnaire = AnswerDao.loadFromDB(pages.get(i).getId());

            Course course;
            // In online mode each page gets a fresh empty course that the inserter must use, and
            // it inherits the permutation stored on the existing assessment; otherwise the page
            // goes into the existing assessment's course.
            if (KlausApplication.isOnlineMode()) {
                course = KlausMain.createCourse("", "", "", "", new String[0]);
                uploadTask.setForcedCourse(course);
                String permu4 = existingQuestionnaire.getCourse().getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM);
                if(!Stuff.isNullOrEmpty(permu4)){
                    // take over permutation for later recalculation
                    course.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM,permu4);
                    course.save();
                }
            } else {
                course = existingQuestionnaire.getCourse();
            }
            // Collected for the discrepancy checks after the loop; in online mode every page adds
            // its own new course.
            courses.add(course);

            if (KlausApplication.isFixedWithPermutations() || KlausApplication.isFixedWithoutPermutations()) {

                fireProgress(i, uploadFileCount, 12, 90, transferTitle,
                        Messages.getString("klausreco.pr.saving.selected.permutation"));
                // try to fetch permutation number
                String permutationNumb = null;
                AbstractRecognizedPage page = pages.get(i);
                // Lookup order: a single permutation gives 0, then a number already stored on the
                // course, then the first marked answer id on this page; if none is found the
                // upload stops with an IllegalStateException.
                if (KlausApplication.getExamModel().getPermutationCount() == 1) {
                    permutationNumb = "0";
                } else if (!Stuff.isNullOrEmpty(course.getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM))) {
                    permutationNumb = course.getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM);
                } else {
                    List<?> ids = page.getMarkedAnswerIds("-4");
                    if (ids != null) {
                        permutationNumb = String.valueOf(ids.get(0));
                    }
                }

                if (permutationNumb != null) {
                    // save it to the questions
                    course.setExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM, permutationNumb);
                    course.save();
                } else {
                    throw new IllegalStateException(Messages.getString("klausupload.er.could.not.find.permu", course.getLanguageId(Language.getDefaultLanguage())));
                }
                // The question list is built from the number that was just saved on the course.
                QuestionList questionList = new QuestionList(course.getExtAtt(EvaluationOption.KLAUS_PERMUTATION_NUM));
                uploadTask.setQuestionList(questionList);
            } else {
                // Outside the fixed modes no question list is set, and the person resolver is
                // cleared.
                uploadTask.setPersonResolver(null);
            }

            boolean hasPermutation = KlausApplication.getExamModel().hasPermutations();
            if (hasPermutation) {

                // A course without a parsable permutation number is mapped as permutation 0.
                Integer permutationNumb = KlausApplication.parsePermutationNumber(course);
                if (permutationNumb == null) {
                    permutationNumb = 0;
                }
                // use order mapper
                uploadTask.setScoreMapper(new OrderMapper(permutationNumb));
            }

            try {
                // Checked before each page, so reaching the limit ends the loop with the earlier
                // pages already inserted.
                if (isDemoLimitReached()) {
                    throw new DataException(Messages.getString("reco.in.demo.notice"));
                } else {
                    // skip pages that are already stored unless old entries are overwritten
                    if (overwriteOld || !hasPage(course, pages.get(i))) {
                        uploadTask.execute();
                        scanDirectories.moveCount(ProcessingStage.READY_FOR_UPLOAD, ProcessingStage.UPLOADED);
                    } else {
                        // A skipped rec file stays where it is when write runs.
                        skippedFiles.add(recFiles.get(i).getRecFile());
                    }
                }
            } catch (DataException e) {
                logger.log(Level.SEVERE, "Upload one failed", e);
                // A non-empty message is rethrown as a DetailedException carrying only that text;
                // otherwise the original exception propagates.
                if (!Stuff.isNullOrEmpty(e.getMessage())) {
                    throw new DetailedException(e.getMessage());
                } else {
                    throw e;
                }
            }
        }

        // now check if there is a possible duplicate
        // also: check if page is missing
        StringBuilder noticeInfo = new StringBuilder();
        String proceedNoticeInfo = null;
        boolean secondExamSheet = KlausApplication.isTwoSheetPrint();
        SortedSet<String> idCodes = new TreeSet<>();
        SortedSet<String> duplicateIdCodes = new TreeSet<>();
        // In two-sheet mode each course's id number is sorted into one of three groups; for
        // example numbers A, A, B and one empty number give idCodes {A, B}, duplicateIdCodes {A}
        // and withoutIdCodeCount 1.
        int withoutIdCodeCount = 0;


        for (Course course : courses) {

            if (secondExamSheet) {
                String matNo = course.getKvvId();
                if (Stuff.isNullOrEmpty(matNo)) {
                    withoutIdCodeCount++;
                } else if (idCodes.contains(matNo)) {
                    duplicateIdCodes.add(matNo);
                } else {
                    idCodes.add(matNo);
                }
            }

            HashMap<ScanPageKey, ScanEntry> rawDataMap = course.getRawDataMap();
            final int resultCount = course.getResultCount(Language.getDefaultLanguage());
            // A course with fewer stored pages than its result count gets an entry naming the
            // participant and the absent pages.
            if (resultCount > rawDataMap.size()) {

                noticeInfo.append(Messages.getString("klausupload.result.participant.questionnaire.id",
                        KlausApplication.participantDisplayName(course),
                        course.getLanguageId(Language.getDefaultLanguage())));
                // Collects the page numbers that are stored; the loop below lists the rest, e.g.
                // resultCount 4 with pages 1 and 3 stored yields "2, 4".
                Set<Integer> missingPages = new HashSet<>();
                for (ScanPageKey key : rawDataMap.keySet()) {
                    Integer pageNo = key.getPageNumber();
                    missingPages.add(pageNo);
                }
                StringBuilder missingPagesCsv = new StringBuilder();
                for (int i = 1; i <= resultCount; i++) {
                    if (!missingPages.contains(i)) {
                        missingPagesCsv.append(i).append(", ");
                    }
                }
                if (!missingPagesCsv.isEmpty()) {
                    // Drops the trailing comma and space after the last number.
                    missingPagesCsv.setLength(missingPagesCsv.length() - 2);
                    noticeInfo.append("\n  ").append(Messages.getString("klausupload.result.missing.pages", missingPagesCsv));
                }
                noticeInfo.append("\n\n");
            }
            // Rebuilt after every course from all entries so far, so after the loop it holds every
            // accumulated entry under a single intro line.
            if (!noticeInfo.isEmpty()) {
                final StringBuilder infoTxt = new StringBuilder();
                infoTxt.append(Messages.getString("klausupload.result.intro")).append("\n")
                        .append(noticeInfo);
                proceedNoticeInfo = infoTxt.toString();
            }

        }

        String uploadFeedback = null;
        if (secondExamSheet) {
            // noticeInfo is reused for the id report; the missing-page text is already kept in
            // proceedNoticeInfo.
            noticeInfo.setLength(0);
            // a) results without id number
            if (withoutIdCodeCount > 0) {
                noticeInfo.append(Messages.getString("klausupload.result.no.id.number", withoutIdCodeCount)).
                        append("\n\n");
            }

            if (!idCodes.isEmpty()) {
                // look for earlier results with the same id
                StringBuilder previousDuplicates = new StringBuilder();
                for (String matNo : idCodes) {
                    List<Course> coursesWithSameNo = Course.findAllByNr(matNo);
                    // If more than one course has the number, removing this upload's courses
                    // leaves only earlier results that share it.
                    if (coursesWithSameNo != null && coursesWithSameNo.size() > 1) {

                        // now remove the upload courses
                        coursesWithSameNo.removeAll(courses);
                        if (!coursesWithSameNo.isEmpty()) {
                            previousDuplicates.append("* ").append(matNo).append("\n");
                        }
                    }
                }

                if (previousDuplicates.length() > 0) {
                    noticeInfo.append(Messages.getString("klausupload.result.previous.results")).append("\n");
                    noticeInfo.append(previousDuplicates).append("\n");
                }
            }

            // b) warning about duplicates
            if (!duplicateIdCodes.isEmpty()) {
                noticeInfo.append(Messages.getString("klausupload.result.duplicate.id.number")).append("\n");
                for (String duplicateMatNo : duplicateIdCodes) {
                    noticeInfo.append("* ").append(duplicateMatNo).append("\n");
                }
                noticeInfo.append("\n");
            }

            if (noticeInfo.length() > 0) {
                uploadFeedback = noticeInfo.toString();
            }
        }

        // only show one error dialog.
        if (proceedNoticeInfo != null || uploadFeedback != null) {
            // The id report comes before the missing-page report, and either one may be absent.
            SwingHelpers.showDialogOwned(Messages.getString("klausupload.result.ti.discrepancy"),
                    Messages.getString("klausupload.result.discrepancy.text") + "\n\n" + Stuff.nullToEmpty(uploadFeedback)
                            + Stuff.nullToEmpty(proceedNoticeInfo), false, (Dialog) null);
        }
    }

    /**
     * True only with a demo licence and more than 10 counted raw data entries.
     */
    public static boolean isDemoLimitReached() {
        return Initializer.isDemoLicence() &&
                VoteRepository.countRawDataVl() > 10;
    }


    /**
     * Returns true when the course already holds a scan entry with the same page number as the
     * recognized page; only page numbers are compared, and an empty raw data map gives false.
     */
    private boolean hasPage(Course course, AbstractRecognizedPage abstractRecognizedPage) {
        HashMap<ScanPageKey, ScanEntry> rawDataMap = course.getRawDataMap();
        for (Map.Entry<ScanPageKey, ScanEntry> entry : rawDataMap.entrySet()) {
            ScanEntry scanEntry = entry.getValue();
            int pageNo = scanEntry.getPageNo();
            if (pageNo == abstractRecognizedPage.getPage()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Validates the batch before anything is written and prepares pages and pagesByAssessmentId
     * for execute. It returns false after showing a message, or when the user cancels. recFiles
     * must already be set, which execute does first.
     */
    public boolean checkArguments2() {
        if (recFiles == null) {
            throw new IllegalStateException("recFiles not set");
        }


        // pages is filled in recFiles order and any failure returns false, so on success both
        // lists have the same size and matching indices.
        pages = new ArrayList<>();
        List<File> invalidFiles = new ArrayList<>();
        for (ImgRecPair fileTuple : recFiles) {

            File recFile = fileTuple.getRecFile();
            // check if valid rec file
            try {
                // Files failing with InvalidClassException or ClassNotFoundException are collected
                // and reported together; any other IOException stops the check at once.
                AbstractRecognizedPage page = RecFile.readRecoPage(recFile);
                pages.add(page);
            } catch (InvalidClassException | ClassNotFoundException e) {
                invalidFiles.add(recFile);
            } catch (IOException e) {
                SwingHelpers.showErrorMessage(Messages.getString("klausupload.er.error.reading.rec", recFile.getName(), e.getMessage()));
                return false;
            }
        }

        // recs broken?
        if (!invalidFiles.isEmpty()) {
            StringBuilder b = new StringBuilder();
            b.append(Stuff.wrapText(Messages.getString("klausupload.er.invalid.recs.intro"), 80, false));
            b.append("<ul>");
            for (File invalidFile : invalidFiles) {
                b.append(HtmlTags.wrapListItem(ScanInputFileSetting.describeFile(invalidFile)));
            }
            b.append("</ul>");
            SwingHelpers.showErrorMessage(HtmlTags.wrapHtml(b.toString()));
            return false;
        }

        // is there missing data?
        for (int i = 0; i < pages.size(); i++) {
            // The first page that still needs correction is reported and blocks the whole upload.
            if (pages.get(i).needsCorrection()) {
                SwingHelpers.showErrorMessage(Messages.getString("klausupload.er.still.needs.correction", ScanInputFileSetting.describeFile(recFiles.get(i).getRecFile())));
                return false;
            }
        }

        pagesByAssessmentId = new HashMap<>();
        // check for duplicates
        Map<Integer, Map<Integer, Set<Integer>>> duplicationGroup = new HashMap<>();
        for (int i = 0; i < pages.size(); i++) {
            AbstractRecognizedPage page = pages.get(i);
            Integer qId = page.getId();
            Integer pageNo = page.getPage();

            Map<Integer, Set<Integer>> pageToQuestionnaire = duplicationGroup.get(qId);
            HashSet<Integer> fileSet = pagesByAssessmentId.get(qId);

            if (pageToQuestionnaire == null) {
                pageToQuestionnaire = new HashMap<>();
                duplicationGroup.put(qId, pageToQuestionnaire);
            }
            if (fileSet == null) {
                fileSet = new HashSet<>();
                pagesByAssessmentId.put(qId, fileSet);
            }
            // add to duplicate list, even if just for later check
            Set<Integer> duplicates = pageToQuestionnaire.computeIfAbsent(pageNo, integer -> new HashSet<>());
            duplicates.add(i);

            // remember the page numbers per id
            fileSet.add(pageNo);
        }

        Map<Integer, Map<Integer, Set<Integer>>> actualDuplicates = new HashMap<>();
        for (Map.Entry<Integer, Map<Integer, Set<Integer>>> qDuplicateGroup : duplicationGroup.entrySet()) {
            for (Integer pageNo : qDuplicateGroup.getValue().keySet()) {

                Set<Integer> duplicates = qDuplicateGroup.getValue().get(pageNo);
                if (duplicates.size() > 1) {
                    Map<Integer, Set<Integer>> qDuplicates = actualDuplicates.computeIfAbsent(qDuplicateGroup.getKey(), integer -> new HashMap<>());
                    qDuplicates.put(pageNo, qDuplicateGroup.getValue().get(pageNo));
                }
            }
        }

        // Duplicates block the upload only outside online mode.
        if (!actualDuplicates.isEmpty() && !KlausApplication.isOnlineMode()) {
            // show dialog which pages are duplicates
            int dupCount = 0;
            StringBuilder dupHtml = new StringBuilder();

            // when multiple duplicates are present for the same page, just show the last one
            Set<Map.Entry<Integer, Map<Integer, Set<Integer>>>> entries = actualDuplicates.entrySet();
            for (Map.Entry<Integer, Map<Integer, Set<Integer>>> entry : entries) {
                Set<Integer> pageNumbers = entry.getValue().keySet();
                for (Integer page : pageNumbers) {
                    StringBuilder duplicateFilesHtml = new StringBuilder();
                    String title = "";
                    Set<Integer> duplicateIndices = entry.getValue().get(page);
                    for (Integer duplicateData : duplicateIndices) {
                        AbstractRecognizedPage duplicatePage = pages.get(duplicateData);
                        duplicateFilesHtml.append(Messages.getString("klausupload.er.duplicate.page.entry.fileline", duplicatePage.getImageFileName()));
                        // The title is overwritten for each index, so it describes whichever index
                        // the set yields last, while every index adds a file line.
                        title = pageDescriber.describePage(duplicatePage, recFiles.get(duplicateData).getRecFile(), false);
                    }
                    dupCount++;

                    dupHtml.append(Messages.getString("klausupload.er.duplicate.page.entry", title, duplicateFilesHtml));
                }
            }
            SwingHelpers.showFrameDialog(Messages.getString("klausloaderror.er.title"), Messages.getString("klausupload.er.duplicate.page", dupCount, dupHtml), true, AppFrame.getFrame());
            return false;
        }

        // Offline, every assessment id must exist in the database, and courses that already have
        // answers trigger the replace/add/cancel question.
        if (!KlausApplication.isOnlineMode()) {
            ArrayList<Course> _coursesWithAnswers = new ArrayList<>();
            // check if the questionnaires were already scored
            for (Integer qId : pagesByAssessmentId.keySet()) {
                AnswerDao qs = AnswerDao.loadFromDB(qId);
                Course course = qs.getCourse();
                if (course == null) {
                    SwingHelpers.showErrorMessage(Messages.getString("klausupload.er.could.not.find.id", qId));
                    return false;
                } else {
                    if (ScoreCache.hasAnyAnswer(course)) {
                        _coursesWithAnswers.add(course);
                    }
                }
            }

            if (!_coursesWithAnswers.isEmpty()) {
                // Labels a course by the lecturer's formal name, else by its id number unless that
                // number collates equal to 0, else by its checked id.
                Formatter formatter = o -> {
                    Course c = (Course) o;
                    String name = Stuff.emptyToNull(c.getLecturer().getFormalName(), true);
                    if (name != null) {
                        return name;
                    }
                    String kvvId = c.getKvvId();
                    if (!Stuff.isNullOrEmpty(kvvId)) {
                        kvvId = kvvId.trim();
                        if(!Messages.equalsCollated(kvvId, "0")) {
                            return Messages.getString("klausupload.in.participant.idno", kvvId);
                        }
                    }
                    return Messages.getString("klausupload.in.participant.noname", c.getIdChecked());
                };
                int option = JOptionPane.showOptionDialog(Application.getMainFrame(),
                        SwingHelpers.createListPanel(_coursesWithAnswers, Messages.getString("klausupload.qu.overwrite.old.assessments"), formatter),
                        Messages.getString("klausupload.ti.overwrite.old.assessments"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                        null,
                        new String[]{replaceButtonLabel, addButtonLabel, cancelButtonLabel}, replaceButtonLabel);
                // Button indices follow the options array: 0 is replace, 1 is add and 2 is cancel;
                // closing the dialog returns -1 and is treated like add.
                if (option == 2) {
                    return false;
                }
                // When no course has answers, overwriteOld keeps its earlier value, which is false
                // on a new task.
                overwriteOld = (option == 0);
            }
        }

        // with a fixed single permutation, every assessment needs its page 1
        if (KlausApplication.isFixedWithoutPermutations()) {
            for (int i = 0; i < pages.size(); i++) {
                AbstractRecognizedPage abstractRecognizedPage = pages.get(i);
                int id = abstractRecognizedPage.getId();
                // Page 1 must be in this batch because execute reads the permutation number from
                // it.
                if (abstractRecognizedPage.getPage() != 1) {
                    Set<Integer> fileSet = pagesByAssessmentId.get(id);
                    if (!fileSet.contains(1)) {
                        String label = pageDescriber.describePage(abstractRecognizedPage, recFiles.get(i).getRecFile(), true);
                        SwingHelpers.showErrorMessage(Messages.getString("klausupload.er.page.one.missing", label));
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public String getName() {
        return Messages.getString("klausupload.ti.transfer.assessments");
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DOUBLE; // for progress on upload task instead of this one
    }

    @Override
    public ActionTask getSecondaryAction() {
        // Exposes the shared per-page inserter as the secondary action.
        return uploadTask;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    @Override
    public void write() throws IOException {
        // move to uploaded directory
        final boolean renameTifToId = RecoParams.renameTifToId.isEnabled(Application.getDatabase());
        final ScanDirectories directories = Application.getScanDirectories();
        final File targetDir = directories.getDir(ProcessingStage.UPLOADED);
        // then move file
        int count = recFiles.size();
        File renamedTargetDir = null;
        for (int i = 0; i < count; i++) {
            File recFile = recFiles.get(i).getRecFile();
            if (!skippedFiles.contains(recFile)) {
                // Rec files are moved, while the image below is only copied.
                Stuff.moveFile(recFile, new File(targetDir, recFile.getName()));
                if (renameTifToId) {

                    // Looked up once, on the first file that needs renaming.
                    if (renamedTargetDir == null) {
                        renamedTargetDir = Application.getScanDirectories().getRenamedScansDir();
                    }

                    File tifFile = recFiles.get(i).getImageFile();
                    AbstractRecognizedPage abstractRecognizedPage = pages.get(i);
                    String codeA = abstractRecognizedPage.getBarcode128();
                    String questionnaireIdString = "" + abstractRecognizedPage.getId();
                    String pageNoString = "" + abstractRecognizedPage.getPage();
                    String permutationName = null;
                    // A permutation name is added only for a valid id whose course has a
                    // permutation.
                    if (abstractRecognizedPage.hasValidId()) {
                        AnswerDao questionnaire = AnswerDao.loadFromDB(abstractRecognizedPage.getId());
                        if (KlausApplication.hasPermutation(questionnaire.getCourse())) {
                            permutationName = KlausApplication.getPermutationName(questionnaire.getCourse());
                        }
                    }

                    StringBuilder targetName = new StringBuilder();
                    if (!Stuff.isBlankOrNull(permutationName, true)) {
                        targetName.append(permutationName).append("_");
                    }
                    if (!Stuff.isBlankOrNull(codeA, true)) {
                        targetName.append(codeA).append("_");
                    }
                    // E.g. permutation B, barcode X1, id 42 and page 3 give B_X1_42_3.tif; a blank
                    // permutation or barcode is left out together with its underscore.
                    targetName.append(questionnaireIdString).append("_").append(pageNoString).append(".tif");

                    Stuff.copyFile(tifFile, new File(renamedTargetDir, targetName.toString()));
                }
            }
        }


    }


}
