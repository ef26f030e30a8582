/*
 * Drives the raw data export for the selected courses. It picks formatters for the output format,
 * builds the question list and columns, and opens the syntax writers. It then runs
 * RawDataExportJob for each course with votes and finally writes the collected tables to files.
 * exportMode chooses the layout: 0 exports only the first course, 1 gives each course its own new
 * subdirectory and question list, and 2 writes all courses into one set of files. Writers and
 * tables are shared fields, so setup must precede the job and finishExport must follow it, which
 * the finally blocks ensure.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class RawDataExportTask extends AbstractRawDataExport {

    private static final Logger LOGGER = Logger.getLogger( RawDataExportTask.class.getName() );

    private FileNameBuilder fileNamer;
    private List<QuestionItem2> questions;
    private File outputDir;
    /**
     * One job instance is reused for every course and is also returned as the secondary action.
     */
    protected final RawDataExportJob exportJob = new RawDataExportJob();
    /**
     * Any value other than 0, 1 or 2 makes exportFiles throw IllegalStateException.
     */
    private int exportMode;
    private boolean rankingRequested;
    private boolean filterEnabled;

    private final Language language = Language.getDefaultLanguage();

    /**
     * Collects directory problems from mode 1 and is reset at the start of each exportFiles call.
     */
    private List<String> errors;

    public static List<QuestionItem2> questionsForCourse(Course aCourse,
            List<FragenkatalogQuestionCatalog> questionnaires, QuestionRule filter, Language languageSetting ) {

        return questionsForCourseFiltered(aCourse, questionnaires, filter, null, languageSetting);
    }

    /**
     * The questionnaires argument becomes QuestionFilter2's exclusion list and allowedForms its
     * inclusion list, so a null allowedForms applies no inclusion limit. Questions are drawn from
     * the course's own data.
     */
    public static List<QuestionItem2> questionsForCourseFiltered( Course aCourse,
            List<FragenkatalogQuestionCatalog> questionnaires, QuestionRule filter,
            List<FragenkatalogQuestionCatalog> allowedForms, Language languageSetting ) {

        QuestionFilter2 customFilter = new QuestionFilter2(questionnaires, allowedForms, filter, aCourse);
        QuestionnaireModel model = new QuestionnaireModel(aCourse.getData(), customFilter, languageSetting);
        return model.getFirstPageItems();
    }

    /**
     * Accepts only the listed question kinds; QuestionFilter2 uses this as its last check.
     */
    static boolean isExportable( Frage question ) {

        boolean result = question.isMcChoice() || question.isScaled() || question.isNumber()
                || question.isDate() || question.isSubHeading() || question.isExplanation() || question.isFreetext()
                || question.isWildcard() || question.isRanking();
        return result;

    }

    public static List<QuestionItem2> questionsFor(List<FragenkatalogQuestionCatalog> questionnaires, QuestionRule filter, Language languageSetting ) {

        return questionsFiltered(questionnaires, filter, null, languageSetting);
    }

    public static List<QuestionItem2> questionsFiltered(List<FragenkatalogQuestionCatalog> questionnaires, QuestionRule filter, List<FragenkatalogQuestionCatalog> allowedForms, Language languageSetting ) {

        // A null rule is replaced by the default rule.
        QuestionRule localFilter = filter;
        if( filter == null) {
            localFilter = new DefaultQuestionRule();
        }
        // retainAll narrows the caller's list in place.
        if( allowedForms != null ) {
            questionnaires.retainAll(allowedForms);
        }
        QuestionnaireModel model = new QuestionnaireModel(questionnaires, localFilter, languageSetting);
        return model.getFirstPageItems();
    }

    @Override
    protected TextFormatter createPrimaryFormatter() {

        TextFormatter result;

        if( outputStyle == FileFormat.XLSX ) {
            result = XlsxWriter.PRIMARY_FORMATTER;
        }
        else {
            result = new QuotingCsvEscaper();
        }

        return result;

    }

    @Override
    protected TextFormatter createSecondaryFormatter() {

        TextFormatter result;

        if( outputStyle == FileFormat.XLSX ) {
            result = XlsxWriter.SECONDARY_FORMATTER;
        }
        else {
            // The secondary formatter takes its qualifier from the primary formatter and disables
            // quoting and breaks.
            result = new CharTextFormat(getPrimaryFormatter().getQualifier());
        }

        return result;

    }

    @Override
    void exportFiles() throws DataException {

        errors = new ArrayList<>();

        List<Course> surveys = courses;
        // At least one course and an output directory are required.
        if (surveys == null || surveys.isEmpty() || this.outputDir == null) {
            throw new IllegalArgumentException(Messages.getString("rawdataexport.err.no.vas.for.export",
                    Course.getTermNamePlural()));
        }
        // Ranking scores are computed only on request; otherwise null is passed to prepareOutputs.
        HashMap<Course, HashMap<Person, Double>> rawScoresMap = null;
        if (this.rankingRequested) {
            this.fireProgress(-1, Messages.getString("rawdataexport.pr.calculate.ranking"), Messages.getString("rawdataexport.pr.calculate.ranking"));
            rawScoresMap = this.createRawIdTable();
        }

        if (this.exportMode == 2) {
            try {
                // Mode 2 builds columns once from the preset question list. It fills the course
                // and person tables for all courses before the loop, with progress 0-5 and 6-10,
                // and the loop reports 11-100.
                List<ExportColumn> columns = this.buildColumns(this.questions, true, this.keepTogetherCount, this.outputDir);
                this.prepareSyntaxFiles(this.outputDir);
                this.prepareOutputs(columns, this.dataWriter, this.commentsWriter, rawScoresMap, this.outputDir);
                if (!this.personNameMode) {
                    this.fillCourseTable(this.courseTable, this.courses, this, 0, 5);
                    this.fillPersonTable(this.personTable, this.courses, this, 6, 10);
                }
                for (int surveyIdx = 0; surveyIdx < surveys.size(); ++surveyIdx) {
                    final Course course = surveys.get(surveyIdx);
                    this.checkCanceled();
                    this.fireProgress(surveyIdx, surveys.size(), 11, 100, Messages.getString("rawdataexport.pr.raw.data.export"), course.getName15());
                    // Courses without votes are skipped in every mode.
                    if (this.voteCountProvider.countOf(course) <= 0) continue;
                    // Here the job's progress parent is the job itself, while mode 0 passes this
                    // task.
                    this.exportJob.configure(this, course, columns, questions, outputDir, dataTable, avgTable, sumTable, commentsTable, exportJob);
                    this.exportJob.execute();
                }
                this.writeOutput(columns, this.sumWriter, this.outputDir);
                this.writeCommentDefinitions(this.avgWriter);
            }
            finally {
                this.finishExport(this.outputDir);
            }
        } else if (this.exportMode == 1) {
            for (int surveyIdx = 0; surveyIdx < surveys.size(); ++surveyIdx) {
                final Course course = surveys.get(surveyIdx);
                this.fireProgress(surveyIdx + 1, surveys.size(), Messages.getString("rawdataexport.pr.raw.data.export"), course.getName15());
                if (this.voteCountProvider.countOf(course) <= 0) continue;
                File subDir = null;
                try {
                    // Each course gets a directory named by the file namer. An existing directory
                    // or a failed mkdirs is logged and added to errors, and the course is skipped.
                    // subDir is reset to null so the finally block does not finish an export that
                    // never started.
                    subDir = new File(this.outputDir, this.fileNamer.buildPathForResult(course, course.getLecturer(), this.language, this.outputDir));
                    if (subDir.exists()) {
                        String message = Messages.getString("rawdataexport.err.directory.exists", subDir);
                        LOGGER.log(Level.SEVERE, message);
                        this.errors.add(message);
                        subDir = null;
                        continue;
                    }
                    if (!subDir.mkdirs()) {
                        String message = Messages.getString("rawdataexport.err.could.not.create.directory", subDir);
                        LOGGER.log(Level.SEVERE, message);
                        this.errors.add(message);
                        subDir = null;
                        continue;
                    }
                    // The question list is rebuilt per course and overwrites the field, so after
                    // mode 1 it holds the last exported course's questions.
                    this.questions = this.createQuestions(course);
                    List<ExportColumn> columns = this.buildColumns(this.questions, true, this.keepTogetherCount, subDir);
                    this.prepareSyntaxFiles(subDir);
                    this.prepareOutputs(columns, this.dataWriter, this.commentsWriter, rawScoresMap, subDir);
                    this.checkCanceled();
                    List<Course> singleSurveyList = List.of(course);
                    if (!this.personNameMode) {
                        this.fillCourseTable(this.courseTable, singleSurveyList, null, 0, 0);
                        this.fillPersonTable(this.personTable, singleSurveyList, null, 0, 0);
                    }
                    this.exportJob.configure(this, course, columns, this.questions, subDir, this.dataTable, this.avgTable, this.sumTable, this.commentsTable, this.exportJob);
                    this.exportJob.execute();
                    this.writeOutput(columns, this.sumWriter, subDir);
                    this.writeCommentDefinitions(this.avgWriter);
                }
                finally {
                    // finishExport runs only after a new subdirectory was created. It flushes the
                    // tables and closes the writers even on failure.
                    if (subDir != null) {
                        this.finishExport(subDir);
                    }
                }
            }
        }
        else if (this.exportMode == 0) {
            // Mode 0 looks only at the first course, and when that course has no votes nothing is
            // opened or written. Course and person tables are filled after the job here, still
            // from all courses.
            final Course course = surveys.get(0);
            if (this.voteCountProvider.countOf(course) > 0) {
                try {
                    List<ExportColumn> columns = this.buildColumns(this.questions, true, this.keepTogetherCount, this.outputDir);
                    this.prepareSyntaxFiles(this.outputDir);
                    this.prepareOutputs(columns, this.dataWriter, this.commentsWriter, rawScoresMap, this.outputDir);
                    this.exportJob.configure(this, course, columns, this.questions, this.outputDir, this.dataTable, this.avgTable, this.sumTable, this.commentsTable, this);
                    this.exportJob.execute();
                    if (!this.personNameMode) {
                        this.fillCourseTable(this.courseTable, this.courses, null, 0, 0);
                        this.fillPersonTable(this.personTable, this.courses, null, 0, 0);
                    }
                    this.writeOutput(columns, this.sumWriter, this.outputDir);
                    this.writeCommentDefinitions(this.avgWriter);
                }
                finally {
                    this.finishExport(this.outputDir);
                }
            }
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    List<Course> getCourses() {

        return courses;
    }

    /**
     * Reads the ranking settings from the database and lets the score collector visit every
     * question for each course and lecturer pair. It then regroups the sorted results into a map
     * from course to person to score; a repeated course-person pair keeps the last score.
     */
    private HashMap<Course, HashMap<Person, Double>> createRawIdTable() {

        ScoreCollector visitor = new ScoreCollector(this.voteCountProvider);
        RankSortOrder sortOrder = RankingReport.getInstance().getSortOrder(Application.getDatabase());
        visitor.configure(RankingReport.minVotesSetting.getValue(Application.getDatabase()), RankingReport.minVotesPercent.getValue(Application.getDatabase()),
                RankingReport.worstValue.getValue(Application.getDatabase()), RankingReport.bestValue.getValue(Application.getDatabase()),
                RankingReport.decimalPlaces.getValue(Application.getDatabase()), sortOrder, "", null);
        for (Course course : this.courses) {
            for (Person scope : course.getAllLecturers()) {
                visitor.startScope(course, scope);
                StreamEx.of(visitor.collectQuestions())
                        .forEach(item -> item.accept(visitor));
                visitor.finishScope();
            }
        }
        HashMap<Course, HashMap<Person, Double>> results = new HashMap<>();
        for (RankingEntry entry : visitor.sortedResults()) {
            HashMap<Person, Double> row = results.computeIfAbsent(entry.getLecture(), courseKey -> new HashMap<>());
            row.put(entry.getScope(), entry.getScore());
        }
        return results;
    }

    @Override
    public ActionTask getSecondaryAction() {

        return this.exportJob;
    }

    /**
     * Nulls the data, average and sum writers first, so finishExport closes only what this call
     * opened. In person-name mode no writer is opened. In R mode only the R syntax file is opened,
     * into the comments writer. Otherwise the SPSS syntax file is optional, and the definitions
     * and comment definitions files are always opened.
     */
    private void prepareSyntaxFiles( File outputDir ) throws DataException {

        try {
            this.sumWriter = null;
            this.avgWriter = null;
            this.dataWriter = null;
            if (!this.personNameMode) {
                if (this.isRCsv()) {
                    this.commentsWriter = this.openWriter(outputDir, "r_syntax.r", this.charset);
                }
                else {
                    if (this.isSpssCsv()) {
                        this.sumWriter = this.openWriter(outputDir, "spss_syntax.sps", this.charset);
                    }
                    this.dataWriter = this.openWriter(outputDir, this.definitionsFileName, this.charset);
                    this.avgWriter = this.openWriter(outputDir, this.definitionsCommentsFileName, this.charset);
                }
            }
        }
        catch (FileNotFoundException e) {
            this.finishExport(this.outputDir);
            String message = Messages.getString("rawdataexport.err.could.not.open.file");
            ErrorReporter.report(message, e, true, null, this.getClass());
            throw new DataException(message, e);
        }
    }

    /**
     * Closes the data writer, writes each non-empty table to its file through the writer strategy,
     * then closes the remaining writers. The person, average, sum and comment tables also depend
     * on their export flags.
     */
    protected void finishExport(@NotNull File destination  ) {

        FileDataImporter importer = this.createWriterStrategy();
        if (this.dataWriter != null) {
            this.dataWriter.close();
        }
        if (this.dataTable != null && this.dataTable.getRowCount() > 0) {
            importer.importData(destination, this.dataFileName, this.dataTable, this);
        }
        if (this.courseTable != null && this.courseTable.getRowCount() > 0) {
            importer.importData(destination, this.coursesFileName, this.courseTable, this);
        }
        if (this.exportPersonIds && this.personTable != null && this.personTable.getRowCount() > 0) {
            importer.importData(destination, this.personsFileName, this.personTable, this);
        }
        if (this.isExportAvgCsv() && this.avgTable != null && this.avgTable.getRowCount() > 0) {
            importer.importData(destination, this.avgFileName, this.avgTable, this);
        }
        if (this.isExportSumCsv() && this.sumTable != null && this.sumTable.getRowCount() > 0) {
            importer.importData(destination, this.sumFileName, this.sumTable, this);
        }
        if (this.isExportCommentsCsv() && this.commentsTable != null && this.commentsTable.getRowCount() > 0) {
            importer.importData(destination, this.commentsFileName, this.commentsTable, this);
        }
        if (this.avgWriter != null) {
            this.avgWriter.close();
        }
        if (this.sumWriter != null) {
            this.sumWriter.close();
        }
        if (this.commentsWriter != null) {
            this.commentsWriter.close();
        }
    }

    @Override
    public DuplexMode progressDialogLevel() {

        // A single course uses the single-level progress dialog; more courses use the double one.
        if (this.courses.size() == 1) {
            return DuplexMode.SINGLE;
        }
        return DuplexMode.DOUBLE;
    }

    /**
     * Lists the main lecturer first, then additional lecturers from both sources in order,
     * skipping any already present. Each contains check scans the list, so the cost grows with the
     * square of the number of persons.
     */
    @Override
    protected List<Person> listPersons( Course data ) {

        Vector<Person> result = new Vector<>();
        result.add(data.getLecturer());
        for (Person tutor : data.getAdditionalLecturersList()) {
            if (result.contains(tutor)) continue;
            result.add(tutor);
        }
        for (Person tutor : data.getAdditionalLecturers()) {
            if (result.contains(tutor)) continue;
            result.add(tutor);
        }
        return result;
    }

    @Override
    protected boolean isExportCommentsCsv() {

        return true;
    }

    private List<QuestionItem2> createQuestions( Course data ) {

        // Uses a course-specific rule tied to this task.
        QuestionRule customFilter = new CourseQuestionRule(this, data);
        QuestionnaireModel model = new QuestionnaireModel(data.getData(), customFilter, this.language);
        return model.getFirstPageItems();
    }

    @Override
    protected boolean isSplitByPerson( Course data ) {

        // Splitting by person needs the filter flag and a course in iterate mode.
        return this.filterEnabled && ParallelModes.isIterateMode(data);
    }
}
