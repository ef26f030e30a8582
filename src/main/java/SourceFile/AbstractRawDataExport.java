/*
 * Runs a raw-data export of survey answers and writes the results as tables and statistics syntax.
 * execute() checks and clears the vote-count provider, applies the decimal symbols and charset,
 * hands control to the subclass's exportFiles(), and then writes an audit event. A subclass first
 * calls prepareOutputs(), which builds the title rows of the data, averages, sums and comments
 * tables. It then calls exportRawData, writeAverages, writeSums and writeComments for each course
 * to append rows. The column list comes from buildColumns and the static buildQuestionColumns,
 * which turn questionnaire rows into ExportColumn objects that supply titles, cell values and SPSS
 * or R syntax. Several fields carry state between these steps: buildColumnRow sets tableColumns
 * for writeAverages, buildHeaderRow sets columnCount for writeSums, and comment rows fill
 * questionLabels for writeCommentDefinitions.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the file writing in exportFiles, the course list, the persons of a course and
 * the primary formatter. Protected hooks with defaults, such as isSplitByPerson, usesDotDecimal
 * and the isExport...Csv switches, let a subclass change which columns and tables are produced
 * without touching the shared row-building code.
 */
public abstract class AbstractRawDataExport extends ActionTask {
    private static final Logger LOGGER = Logger.getLogger(AbstractRawDataExport.class.getName());

    /**
     * The file names are read once from the message bundle when the class loads and are shared by
     * every instance. dataFileName is also written into the generated SPSS and R syntax as the
     * file those scripts read, so it must match the name the subclass gives the data file.
     */
    public static final String dataFileName = Messages.getString("rawdataexport.de.data.file.name", new Object[0]);
    public static final String avgFileName = Messages.getString("rawdataexport.de.avg.file.name", new Object[0]);
    public static final String sumFileName = Messages.getString("rawdataexport.de.sum.file.name", new Object[0]);
    public static final String personsFileName = Messages.getString("rawdataexport.de.persons.file.name", new Object[0]);
    public static final String coursesFileName = Messages.getString("rawdataexport.de.courses.file.name", new Object[0]);
    public static final String commentsFileName = Messages.getString("rawdataexport.de.comments.file.name", new Object[0]);
    public static final String definitionsFileName = Messages.getString("rawdataexport.de.definitions.file.name", new Object[0]);
    public static final String definitionsCommentsFileName = Messages.getString("rawdataexport.de.definitions.comments.file.name", new Object[0]);

    public static final String dataFileNameXlsx = Messages.getString("rawdataexport.de.data.file.name.xlsx", new Object[0]);
    public static final String avgFileNameXlsx = Messages.getString("rawdataexport.de.avg.file.name.xlsx", new Object[0]);

    /**
     * Each table is created with its title row in prepareOutputs, or in the person and course
     * cases as an empty table. It is then appended to by the write and fill methods for each
     * course, so those methods assume prepareOutputs has already run.
     */
    protected RowTable dataTable;
    protected RowTable avgTable;
    protected RowTable sumTable;
    protected RowTable commentsTable;
    protected RowTable personTable;
    protected RowTable courseTable;

    protected PrintWriter dataWriter;
    protected PrintWriter avgWriter;
    protected PrintWriter sumWriter;
    protected PrintWriter commentsWriter;

    /**
     * writeLines reads the first element of this list on the Pro edition, so on that edition it
     * must be set and non-empty before labels are written.
     */
    protected List<Course> courses;

    /**
     * <code>true</code>, when the initialization is done, <code>false</code> otherwise.
     **/
    private boolean prepared;

    /**
     * Both formatters are created lazily by their getters on first use and then reused for every
     * later cell, so a qualifier set through setDecimalSeparatorChar stays in effect for the rest
     * of the export.
     */
    private TextFormatter primaryFormatter;
    private TextFormatter secondaryFormatter;

    /**
     * Stays null until setCharset is called; execute() falls back to UTF-8 through ensureCharset
     * before any file is written, so exportFiles can rely on a non-null value.
     */
    protected Charset charset;

    /**
     * The line separator is used for the SPSS and R syntax, the label lines and the comment
     * definitions, and it is handed to the CSV writer. The value separator becomes the SPSS
     * DELIMITERS option and the CSV delimiter.
     */
    protected LineSeparator2 lineSeparator = LineSeparator2.LF;
    protected String valueSeparator = ";";

    /**
     * exportVlid and exportPersonIds decide whether course and person key columns appear in the
     * data and comments tables. calibrationMode is what isCanonicalOnly reports to the column
     * builder.
     */
    boolean exportVlid = true;
    boolean exportPersonIds = true;
    boolean calibrationMode = false;

    /**
     * printOptions is passed to addQuestionColumns in its unlabeled position when buildColumns
     * assembles the question columns.
     */
    boolean printOptions = true;
    boolean printDate = true;

    boolean SC_F_A;
    boolean keepTogetherCount;
    boolean exportSource;
    boolean exportWithPath;
    boolean exportWithFlagH;

    /**
     * @see RawDataExportFormat#isPersonNameMode()
     */
    boolean personNameMode;

    /**
     * @see RawDataExportFormat#isQuestionnaireLayout()
     */
    boolean questionnaireLayout;

    protected boolean flagK = false;

    /**
     * Columns of the averages table
     **/
    protected List<ExportColumn> tableColumns;

    /**
     * Number of value columns in {@link #sumTable}
     */
    private int columnCount;

    protected boolean exportWithFlagM;

    /**
     * Provides the vote counts for questionnaires.
     */
    protected BaseEvalData voteCountProvider;

    /**
     * Symbols for formatting number values in exports such as the decimal separator
     */
    private DecimalFormatSymbols decimalFormatSymbols =
            DecimalFormatSymbols.getInstance(Messages.getLocale2());

    /**
     * Formatter for number values in exports
     */
    private DecimalFormat decimalFormat;

    /**
     * Map with Question-ID as key and Question -text as value
     * Used to export external definitions of comment questions
     */
    private HashMap<String, String> questionLabels;

    /**
     * Map with Question-ID as key and Question type label as value
     * Used to export external definitions of comment questions
     */
    private HashMap<String, String> questionTypeLabels;

    protected static final Language CANONICAL_LANGUAGE = Language.CANONICAL_LANGUAGE;

    /**
     * Flag for exporting comments with images attached to them
     */
    boolean exportImages;

    /**
     * Name of sub-folder where to write comment images
     */
    private String imageFolderName;

    /**
     * Indexes selecting the exported results; null exports the whole questionnaire
     */
    List<FrageResultIndex> serverQuestionnaires;

    /**
     * Set together by setOutputFormat, which turns at most one of them on, because a format can
     * equal only one of R_CSV and SPSS_CSV.
     */
    private boolean rCsvFlag;
    private boolean spssCsvFlag;

    /**
     * createWriterStrategy picks the writer from this value's ordinal.
     */
    protected FileFormat outputStyle = FileFormat.CSV;

    /**
     * The pattern has no grouping separator and at most three fraction digits, so 3.14159 is
     * written as 3.142 with the default half-even rounding.
     */
    public AbstractRawDataExport() {
        decimalFormat = new DecimalFormat("####.###");
    }


    /**
     * Must be called before execute() unless the subclass has marked itself prepared, otherwise
     * execute() throws a DataException.
     */
    public void setVoteCountProvider(@NotNull BaseEvalData provider) {
        this.voteCountProvider = provider;
    }


    @Override
    public final void execute() throws DataException {
        // Wall-clock start used only for the FINE duration log after exportFiles returns.
        long time = System.currentTimeMillis();

        // When a subclass has called markPrepared, the provider is neither checked nor cleared, so
        // counts it has already loaded survive into exportFiles.
        if (!isPrepared()) {
            if (voteCountProvider == null)
                throw new DataException("no BaseEvalData has been set up!");
            voteCountProvider.clear();
        }

        // A subclass that returns true forces '.' as the decimal separator and ',' as the grouping
        // separator, overriding any earlier setDecimalSeparator call; this must come before the
        // symbols are handed to decimalFormat on the next line.
        if (usesDotDecimal()) {
            setDecimalSeparator('.');
        }
        // DecimalFormat keeps its own copy of the symbols, so changing decimalFormatSymbols after
        // this point does not affect numbers formatted during this run.
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        // The charset must be fixed before the check task runs and before exportFiles opens any
        // writer with it.
        ensureCharset();
        new CharsetCheckTask(charset).execute();

        // All table building and file writing happens inside the subclass implementation, using
        // the charset and decimal settings prepared above.
        exportFiles();

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "Duration: " + (System.currentTimeMillis() - time));
        }

        // The audit entry is written only after a successful export, because an exception from
        // exportFiles leaves this method before this point.
        AuditEventType eventType = getExportType();
        if (AuditLog.isLogged(eventType)) {
            String introExtra = "";
            // The prefix tells a restricted API call apart from a run without an initialized
            // application; an interactive run gets no prefix.
            if (Initializer.isRestricted()) {
                introExtra = "(API-Aufruf) ";
            } else if (Application.getInitializedApplication() == null) {
                introExtra = "(Server-Job) ";
            }

            // getCourses is called again here, so its result should still describe the exported
            // courses after exportFiles has finished.
            List<Course> courses = getCourses();
            // One course is described with a single event text, while several courses go through
            // logAnswers with the shared result formatter.
            if (courses.size() == 1) {
                // export single course
                AuditLog.logEvent(eventType, introExtra + AuditLog.describeAnswer(courses.get(0)));
            } else {
                // export multiple courses
                AuditLog.logAnswers(eventType, introExtra, courses, AuditLog.RESULT_FORMATTER);
            }
        }
    }

    /**
     * Subclasses may return a different audit event type; AuditLog.isLogged decides in execute()
     * whether anything is recorded for it.
     */
    protected AuditEventType getExportType() {
        return AuditEventType.RAWDATA_EXPORT;
    }


    /**
     * Hook read once per execute(); returning true overrides the configured decimal separator with
     * a dot.
     */
    protected boolean usesDotDecimal() {
        return false;
    }


    /**
     * Leaves a charset chosen through setCharset untouched and only fills in UTF-8 when none was
     * set.
     */
    protected void ensureCharset() {
        if (charset == null)
            charset = StandardCharsets.UTF_8;
    }


    /**
     * Once set, the flag is never cleared in the code shown, so every later execute() on this
     * instance skips the provider check and clear.
     */
    protected void markPrepared() {
        prepared = true;
    }

    protected boolean isPrepared() {
        return prepared;
    }

    /**
     * Called once per execute() after the charset and number format are ready; implementations
     * drive prepareOutputs and the write methods in the order their javadoc requires.
     */
    abstract void exportFiles() throws DataException;


    /**
     * Used for the audit log and by the column builders, so it should return the same courses each
     * time during one export.
     */
    abstract List<Course> getCourses();


    /**
     * Writes only when an SPSS writer is given. With exportWithPath the data file path passed to
     * the syntax is the file's absolute path plus a separator, because writeSpssSyntax
     * concatenates the path and the data file name directly; otherwise only the bare name is used.
     */
    protected void writeOutput(List<ExportColumn> exportColumns,
            PrintWriter spssPw, File file) {
        if (spssPw != null) {
            if (exportWithPath) {
                writeSpssSyntax(exportColumns, spssPw,
                        file.getAbsolutePath() + File.separator);
            }
            else {
                writeSpssSyntax(exportColumns, spssPw, "");
            }
        }
    }

    /**
     * Convenience overload without a reference course, so column titles in the data table keep
     * their placeholders unfilled.
     */
    protected void prepareOutputs(List<ExportColumn> exportColumns, PrintWriter spssPw,
            PrintWriter rPw, Map<Course, HashMap<Person, Double>> ranks, File file) {
        prepareOutputs(exportColumns, spssPw, rPw, ranks, file, null);
    }

    /**
     * Initializes members and prepares the output and tables.
     * Methods write...() must be called after prepareOutputs().
     *
     * @param ranks
     */
    protected void prepareOutputs(List<ExportColumn> exportColumns, PrintWriter spssPw,
            PrintWriter rPw, Map<Course, HashMap<Person, Double>> ranks, File file,
            @Nullable Course referenceCourse) {

        // Fill HashMaps with empty values
        if (!personNameMode) {
            // In person-name mode the comment rows write no definitions, so the maps are left as
            // they were; outside that mode each call starts with empty maps and definitions from
            // an earlier export are dropped.
            this.questionLabels = new HashMap<>();
            this.questionTypeLabels = new HashMap<>();
        }

        // Write R command and labels
        if (rPw != null) {
            // Unlike the SPSS path, the R path is passed without a trailing separator, because
            // writeRSyntaxFile appends one itself when the path is non-empty.
            if (exportWithPath) {
                writeRSyntaxFile(exportColumns, rPw, file.getAbsolutePath());
            }
            else {
                writeRSyntaxFile(exportColumns, rPw, "");
            }
        }

        // Write title first in the pw1 print-writer
        if (spssPw != null) {
            // The label text of each column is written into the same writer that received the SPSS
            // syntax in writeOutput.
            writeLines(exportColumns, spssPw); // write the title lines
        }

        // Create data table
        dataTable = buildRowFor(exportColumns, referenceCourse);

        // Create averages table
        if (isExportAvgCsv()) {
            // Besides returning the title row, buildColumnRow stores tableColumns, which
            // writeAverages depends on later.
            avgTable = buildColumnRow(exportColumns, ranks);

        }

        // Create sum table
        if (isExportSumCsv()) {
            // buildHeaderRow also sets columnCount, which writeSums uses to size and check its
            // totals row.
            sumTable = buildHeaderRow(exportColumns);
        }

        // The comments table starts with the title row from createRawIdTable, whose column order
        // matches the cells added by addCommentKeyColumns plus the text cell.
        if (isExportCommentsCsv()) {
            // Create the comments column titles
            commentsTable = createRawIdTable();
        }
        // Both tables start without rows; fillPersonTable and fillCourseTable add their own title
        // rows.
        personTable = new RowTable();
        courseTable = new RowTable();
    }


    /**
     * Applies the character to both formatters; when createSecondaryFormatter is not overridden
     * they are the same object and the second call repeats the first.
     */
    public final void setDecimalSeparatorChar(char decimalChar) {
        getPrimaryFormatter().setQualifier(decimalChar);
        getSecondaryFormatter().setQualifier(decimalChar);
    }

    /**
     * Lazily creates the formatter once and returns the same instance afterwards, so any state set
     * on it is shared by all later callers.
     */
    protected final TextFormatter getPrimaryFormatter() {
        if (primaryFormatter == null) {
            primaryFormatter = createPrimaryFormatter();
        }
        return primaryFormatter;
    }

    /**
     * Called at most once per instance, on the first getPrimaryFormatter call.
     */
    protected abstract TextFormatter createPrimaryFormatter();

    /**
     * Created lazily like the primary formatter; used for comment texts and open-answer columns.
     */
    protected final TextFormatter getSecondaryFormatter() {
        if (secondaryFormatter == null) {
            secondaryFormatter = createSecondaryFormatter();
        }
        return secondaryFormatter;
    }

    /**
     * Default that shares the primary instance, so both getters return one object unless a
     * subclass overrides this.
     */
    protected TextFormatter createSecondaryFormatter() {
        return getPrimaryFormatter();
    }


    /**
     * Creates the course table listing attributes of each relevant course
     */
    protected void fillCourseTable(RowTable courseTable, List<Course> courses, @Nullable ActionTask percentListener,
            int percentValue, int percentLevel) {

        // set-up first line with title columns
        List<String> identifiers = new ArrayList<>(List.of("vlid", "nummer", "name", "typ", "kategorie"));

        int dItemCount = Initializer.countRowsD();
        for (int i = 1; i <= dItemCount; i++) {
            identifiers.add(NameNormalizer.toSafeName(Initializer.getFormatPattern(i),"free" + i));
        }

        courseTable.addRowFromStrings(identifiers);

        // count is post-incremented, so for three courses the listener sees 0, 1 and 2 of 3 before
        // each course is processed.
        int count = 0;
        int size = courses.size();
        for (Course c : courses) {
            // Lets a user cancel between courses, since this task reports itself cancelable.
            checkCanceled();

            if (percentListener != null) {
                percentListener.fireProgress(count++, size, percentValue, percentLevel, "Rohdatenexport", "Sammle Veranstaltungsdefinitionen...");
            }

            // Every row receives exactly one cell per title column: five fixed cells plus one for
            // each free attribute index.
            List<TableCell> cells = new ArrayList<>(identifiers.size());
            cells.add(new TableCell(c.getIdChecked().intValue()));
            cells.add(new TableCell(formatText(c.getKvvId())));
            cells.add(new TableCell(formatText(c.getName15())));
            cells.add(new TableCell(formatText(c.getType().getName())));
            cells.add(new TableCell(formatText(c.getCategory().getName())));

            for (int i = 1; i <= dItemCount; i++) {
                // Free attributes are only filled when a format pattern exists; otherwise an empty
                // cell keeps the row aligned with the title row, which has one column per index.
                if (Initializer.getFormatPattern(i) != null) {
                    String value = Stuff.nvl(c.getFreeAttribute(i), "");
                    cells.add(new TableCell(formatText(value)));
                } else {
                    cells.add(new TableCell(""));
                }
            }

            courseTable.addRow(cells);
        }
    }



    /**
     * Fills the given person table.
     */
    protected void fillPersonTable(RowTable personTable, List<Course> courses,
            ActionTask percentListener, int percentValue, int percentLevel) {
        /** persons of all courses, each only once **/
        Vector<Person> personArray = new Vector<>();

        int count = 0;
        // The size of the first progress half is the course count plus two, so the collection
        // phase never reports its full share before the writing phase starts.
        int size = courses.size()+2;

        // progress is split in two halves: collecting persons and writing them
        int midLevel = percentLevel - (percentLevel - percentValue)/2;

        // Fill "personArray"
        for (Course c : courses) {
            checkCanceled();

            if (percentListener != null) {
                percentListener.fireProgress(count++,size,percentValue, midLevel, "Rohdatenexport", "Sammle Personendefinitionen...");
            }

            List<Person> persons = listPersons(c);
            // Duplicates are removed by Person.equals before appending; this modifies the list
            // returned by listPersons, so that method must return a mutable list.
            persons.removeAll(personArray); // unique values only
            personArray.addAll(persons);
        }

        // The title row is personid, name, and one column for each template name from 1 to
        // countRowsC.
        List<TableCell> cells = new ArrayList<>(2 + Initializer.countRowsC());

        // First create title line
        cells.add(new TableCell("personid"));
        cells.add(new TableCell("name"));

        for (int k = 1; k <= Initializer.countRowsC(); k++) {
            cells.add(new TableCell(formatText(Initializer.getTemplateName(k))));
        }

        personTable.addRow(cells);

        // add all persons from "personArray"
        count = 1;
        size = personArray.size();
        for (Person p : personArray) {
            if (percentListener != null) {
                percentListener.fireProgress(count++, size, midLevel, percentLevel,
                        "Rohdatenexport", "Sammle Personendefinitionen...");
            }

            // Each person gets a fresh list of the title row's size, so the title row added above
            // is not changed.
            cells = new ArrayList<>(cells.size());
            // first the id
            cells.add(new TableCell(p.getId().intValue()));
            // then the name
            cells.add(new TableCell(formatText(String.valueOf(p.getDisplayName()))));
            // then the description groups
            for (int k = 1; k <= Initializer.countRowsC(); k++) {
                // Missing free values become empty cells so every row keeps the title row's column
                // count.
                String value = Stuff.nvl(p.getFreeValue(k), "");
                cells.add(new TableCell(formatText(value)));
            }

            personTable.addRow(cells);
        }
    }


    /**
     * Routes all descriptive texts such as names, labels and free values through the primary
     * formatter with its flag set to true.
     */
    private String formatText(String text) {
        return getPrimaryFormatter().format(text, true);
    }


    /**
     * Writes the key columns of a comment written in the questionnaire.
     */
    private void addCommentColumns(List<TableCell> cells, SurveyItem comment) {
        // Maps the survey item's number, course, question, order and person onto the shared key
        // columns.
        addCommentKeyColumns(cells, comment.getNumber(), comment.getSurvey(), comment.getQuestion(),
                comment.getOrder(), comment.getAppointment());
    }

    /**
     * Uses the same key layout as text comments so image rows line up under the same titles in the
     * comments table.
     */
    private void addImageColumns(List<TableCell> cells, ImageComment imageComment) {
        addCommentKeyColumns(cells, imageComment.getRawDataId(), imageComment.getCourse(), imageComment.getFrage(), imageComment.getAnswerId(),
                imageComment.getPerson());
    }

    /**
     * Adds cells in the order rawid, course key, question, person, matching createRawIdTable; the
     * caller appends the text or image cell last.
     */
    private void addCommentKeyColumns(List<TableCell> cells,
            Integer recordId, Course c, Frage frage, Integer rawId,
            Person person) {
        cells.add(new TableCell(recordId.intValue()));
        if (exportVlid) {
            // Person-name mode writes four descriptive course cells where the other mode writes
            // the numeric course id, as in the comments title row.
            if (personNameMode) {
                cells.add(new TableCell(formatText(c.getKvvId())));
                cells.add(new TableCell(formatText(c.getName15())));
                cells.add(new TableCell(formatText(c.getType().getName())));
                cells.add(new TableCell(formatText(c.getCategory().getName())));
            } else {
                cells.add(new TableCell(c.getIdChecked().intValue()));
            }
        }

        if (personNameMode) {
            // For a multiple-choice question the option text is appended to the label, so label Q
            // with option Other becomes Q_Other.
            String questionLabel = frage.getLabel(CANONICAL_LANGUAGE);
            if (frage.isMultipleChoice()) {
                String text = frage.getOption(rawId.intValue(), CANONICAL_LANGUAGE);
                questionLabel += "_" + text;
            }
            cells.add(new TableCell(formatText(questionLabel)));
        } else {
            // The option text is mapped to its key through getOptionIdMap. Without a mapping the
            // raw id is used, so export id X with raw id 3 becomes X_3_text.
            String questionId = frage.getExportId();
            if (frage.isMultipleChoice()) {
                String answerId = frage.getOption(rawId.intValue(), CANONICAL_LANGUAGE);
                String lk = frage.getOptionIdMap().get(answerId);
                if (lk == null)
                    lk = rawId + "_text";
                questionId += "_" + lk;
            }
            // Include Comment Question Titles and Types:
            if (!questionLabels.containsKey(questionId)) {
                questionLabels.put(questionId, frage.getLabel(CANONICAL_LANGUAGE));
                // The person-code check runs first, so a person-code question is labelled as such
                // whatever else it might also be.
                if (frage.isPersonCode()) {
                    questionTypeLabels.put(questionId, "Personenkodefrage");
                } else {
                    if (frage.isOpen()) {
                        questionTypeLabels.put(questionId, "Offene Frage");
                    } else if (frage.isWildcard()) {
                        questionTypeLabels.put(questionId, "Platzhalterfrage");
                    } else if (frage.isMultipleChoice()) {
                        questionTypeLabels.put(questionId, "Multiple-Choice-Frage");
                    } else {
                        questionTypeLabels.put(questionId, "unbekannter Fragetyp");
                        // An unrecognised type still gets a placeholder label so the definitions
                        // file has an entry for every id.
                        LOGGER.log(Level.SEVERE, "unhandled question type while exporting comments: " + frage.getType());
                    }
                }
            }
            cells.add(new TableCell(questionId));
        }

        // The person column appears only when person ids are exported, matching the title row from
        // createRawIdTable.
        if (exportPersonIds) {
            if (personNameMode) {
                cells.add(new TableCell(formatText(person.getDisplayName())));
            } else {
                cells.add(new TableCell(person.getId().intValue()));
            }
        }
    }


    /**
     * Writes the comments of a course into the given table.
     */
    protected final void writeComments(RowTable commentsTable,
            List<QuestionItem2> questions, Course course,
            File dataFile, int percentValue, int percentLevel, ActionTask percentListener) {

        // Subclasses can switch the comments table off through isExportCommentsCsv; nothing is
        // added and no progress is reported then.
        if (!isExportCommentsCsv()) {
            LOGGER.log(Level.INFO, "not printing comments csv");
            return;
        }

        // Progress is reported as step 1, 2 and 3 of 3; percentListener is used without a null
        // check here, so callers must pass one.
        percentListener.fireProgress(1, 3,
                percentValue, percentLevel, "Exportiere Kommentare", "Sammle Kommentare");

        // comment texts
        List<? extends SurveyItem> comments = SurveyItem.listItems(course,
                voteCountProvider.getCommentFilter(), voteCountProvider.getVoteFilter());
        for (SurveyItem comment : comments) {
            checkCanceled();
            Frage frage = comment.getQuestion();
            // Person-code answers are left out, and so are comments on questions that are not
            // QUESTION rows of the given list.
            if (!frage.isPersonCode() &&
                    containsQuestion(questions, frage)) {
                List<TableCell> cells = new ArrayList<>();
                addCommentColumns(cells, comment);
                // Comment texts use the secondary formatter, unlike the key cells, which use the
                // primary one.
                String textValue = getSecondaryFormatter().format(comment.getText(), true);
                cells.add(new TableCell(textValue));
                commentsTable.addRow(cells);
            }
        }

        // comment images
        if (exportImages) {
            // Image lookup is limited to open questions and multiple-choice questions with text
            // options, the two kinds that can carry free text.
            List<Frage> qtnsList = new ArrayList<>();

            for (QuestionItem2 qLine : questions) {
                if (qLine.getRowType() != RowType.QUESTION) {
                    continue;
                }
                Frage eachQtn = qLine.getFrage();
                if (!eachQtn.isOpen() && !(eachQtn.isMultipleChoice() && eachQtn.hasTextOptions())) {
                    continue;
                }
                qtnsList.add(eachQtn);
            }
            // The lookup is made for this one course only, so images are collected per course
            // call.
            List<ImageComment> imageComments = ImageComment.findForQuestionsFull(qtnsList, List.of(course), null, false);

            int max = imageComments.size();
            int count = 1;
            for (ImageComment imageComment: imageComments) {
                // Every image reports step 2 of 3 and only the message text counts up, for example
                // image 2/5.
                percentListener
                        .fireProgress(2, 3, percentValue, percentLevel, "Exportiere Kommentare", "Exportiere Kommentarbild " + count++ + "/" + max);

                List<TableCell> cells = new ArrayList<>();
                addImageColumns(cells, imageComment);

                // The image is written next to the data file in the configured sub-folder; when
                // export fails the row is still added with an error text instead of a file name.
                File out = imageComment.exportImage(dataFile, this.imageFolderName);
                String content = (out == null) ? "Fehler beim Bildexport" : out.getName();
                cells.add(new TableCell(content));
                commentsTable.addRow(cells);
            }
        }

        percentListener
                .fireProgress(3, 3, percentValue, percentLevel, "Exportiere Kommentare", "Speichere Datei");
    }

    /**
     * Write external definitions of Question-Ids to be included in an optional Label
     * Tab of Excel exports
     */
    void writeCommentDefinitions(PrintWriter pwQLabels) {
        // A null writer writes nothing. Entries are sorted with the locale collator so the output
        // does not follow HashMap order.
        if (pwQLabels != null) {
            List<String> keys = new ArrayList<>(questionLabels.keySet());

            keys.sort(Messages.getCollator());

            String line = lineSeparator.getSeparator();
            for (String key : keys) {
                checkCanceled();
                // Each entry takes two lines and a blank line, for example id, then -- and the
                // quoted label and a colon, then Typ: and the type label with a full stop.
                pwQLabels.write(key + " -- \"" + questionLabels.get(key) + "\":" + line + "Typ: "
                        + questionTypeLabels.get(key) + "." + line + line);
            }
        }
    }

    /**
     * Linear scan that matches only QUESTION rows by Frage.equals; other row types never match.
     */
    private static boolean containsQuestion(List<QuestionItem2> list, Frage frage) {
        for (QuestionItem2 line : list) {
            if (line.getRowType() == RowType.QUESTION
                    && line.getFrage().equals(frage))
                return true;
        }
        return false;
    }

    /**
     * Prints all vote-data rows and increases the counters.
     */
    final void exportRawData(List<ExportColumn> exportColumns, RowTable table,
                             Course course, @NotNull CounterMap counter,
                             Person selectedTeacher, @NotNull ProgressSlice progress) throws AnswerRangeException {
        // Subclasses can switch raw rows off; then no rows are added and the counter stays
        // unchanged.
        if (!isExportRawCsv()) {
            LOGGER.log(Level.INFO, "not exporting raw data");
            return;
        }

        // Token-free raw ids come first, then pending ids when the provider's mode includes
        // pending answers. The boolean argument says whether online-shown pending answers are
        // included.
        List<Integer> rawIds = VoteRepository.findRawIdsWithoutToken(course);
        PendingState pendingState = voteCountProvider.getMode();
        if (pendingState.hasPending()) {
            rawIds.addAll(ExtraSources.findPendingRawIds(course, pendingState == PendingState.WITH_PENDING_AND_ONLINE_SHOWN));
        }

        // The total includes pending ids and is used only as the denominator of the progress
        // message.
        int countTotal = rawIds.size();

        // The strings cache lives only while the votes are loaded and printed, and is closed when
        // this block ends, even on an exception.
        try (StringsCache strCache = new StringsCache()) {

            // Loading uses the first half of the progress slice and printing the second half.
            ProgressSlice pReadVotes = progress.firstFraction(0.5);

            List<SurveyParticipation> votes = VoteRepository.loadVotesFor(strCache, rawIds, null,
                    List.of(voteCountProvider.getVoteFilter()), pReadVotes);

            ProgressSlice pPrintRow = progress.lastFraction(0.5);

            int countPrinted = 1;

            for (SurveyParticipation answer : votes) {
                pPrintRow.reportProgress("Exportiere Rohdaten ({0}/{1})", countPrinted++, countTotal);
                // The row is added for every answer before the counting check, so the table always
                // holds all answers while the counter may hold fewer.
                addRawRow(table, exportColumns, answer, course);

                // With no selectedTeacher, every answer is counted. Otherwise only answers from that
                // person are counted, though all rows are still written.
                if (matchesPerson(selectedTeacher, answer)) {
                    // The checks run in a fixed order, so an answer that is both paper and pending
                    // is counted once, as paper.
                    if (answer.isPaper()) {
                        counter.addPaper();
                    } else if (answer.isExtern()) {
                        counter.addExtern();
                    } else if (answer.isPending()) {
                        counter.addPending();
                    } else {
                        counter.addOnline();
                    }
                }
            }
        }
    }

    private static boolean matchesPerson(@Nullable Person person, @NotNull SurveyParticipation answer) {
        // A null person matches every answer; otherwise the answer's first appointment must equal
        // the person.
        return person == null || person.equals(answer.getFirstAppointment());
    }


    private void addRawRow(RowTable table, List<ExportColumn> exportColumns,
            SurveyParticipation answer, Course c) {
        // The column API looks answers up by id; a single answer is stored under the empty key.
        Map<String, SurveyParticipation> rawIdMap = new HashMap<>();
        rawIdMap.put("", answer);

        // With splitting on and additional lecturers present, each answer produces one row without
        // a person filter and one row per course person, so two persons give three rows.
        if (isSplitByPerson(c) && c.countAdditionalLecturersList() > 0) {
            table.addRow(buildRawCells(exportColumns, rawIdMap, new PersonModel(null)));
            for (Person person : c.getPersons()) {
                table.addRow(buildRawCells(exportColumns, rawIdMap, new PersonModel(person)));
            }
        } else {
            table.addRow(buildRawCells(exportColumns, rawIdMap, null));
        }
    }

    /**
     * Hook; returning true makes addRawRow write extra rows per person and makes buildQuestions
     * keep page breaks.
     */
    protected boolean isSplitByPerson(Course c) {
        return false;
    }

    private List<TableCell> buildRawCells(List<ExportColumn> exportColumns,
            Map<String, SurveyParticipation> answerById, PersonModel filter) {
        // Categorical columns add one cell per value. A non-categorical column whose value is null
        // adds no cell, so it takes no position in that row.
        List<TableCell> cells = new ArrayList<>(exportColumns.size());
        for (ExportColumn ec : exportColumns) {
            if (ec.isCategorical()) {
                for (String value : ec.asCategorical().collectValuesByName(answerById,
                        voteCountProvider.getVoteFilter(), filter)) {
                    cells.add(new TableCell(value));
                }
            } else {
                String s = ec.getCellValue(answerById,
                        voteCountProvider.getVoteFilter(), filter);
                if (s != null) {
                    cells.add(new TableCell(s));
                }
            }
        }
        return cells;
    }

    /**
     * Builds the list of export columns for the given questions.
     */
    protected List<ExportColumn> buildColumns(List<QuestionItem2> questions,
                                              boolean appendTotals, boolean auditorium, @Nullable File file) {
        TextFormatter primaryFormatter = getPrimaryFormatter();
        TextFormatter secondaryFormatter = getSecondaryFormatter();

        List<ExportColumn> columns = new ArrayList<>();

        // The raw id column always comes first, so it is the first variable in the data file and
        // in the SPSS and R syntax.
        columns.add(new RawIdQuestion(primaryFormatter, "", ""));

        // Column order from here on becomes the order of cells in every data row, so inserting a
        // column here shifts all later variables.
        if (exportWithFlagM) {
            columns.add(new LanguageVariable(primaryFormatter, "", ""));
        }

        if (exportVlid) {
            if (personNameMode) {
                columns.add(new EventHeaderColumns(primaryFormatter, valueSeparator));
            } else {
                // The id column receives all courses from getCourses.
                columns.add(new CourseIdItem(primaryFormatter, getCourses()));
            }
            // Extra choice columns are added only when totals are appended and person-name mode is
            // on.
            if (appendTotals && personNameMode) {
                columns.addAll(ColumnChoiceItem.create(primaryFormatter, getCourses(),
                        true, true));
            }
        }

        if (exportPersonIds) {
            // Persons of all courses are merged in a HashSet, so a person teaching several courses
            // is passed to the id column once.
            Collection<Person> persons = new HashSet<>();
            for (Course course : getCourses()) {
                persons.addAll(listPersons(course));
            }
            if (personNameMode) {
                columns.add(new PersonNameQuestion(primaryFormatter));
            } else {
                columns.add(new PersonIdQuestion(primaryFormatter, persons));
            }
        }

        if (hasTutorColumns()) {
            columns.add(new TutorIdItem(primaryFormatter));
        }

        if (exportSource) {
            columns.add(new SourceQuestion(primaryFormatter, "", ""));
        }

        // Adds the time column unless the first course's evaluation records no submit time.
        if (hasAnswerColumns()) {
            columns.add(createDatetimeColumn(primaryFormatter));
        }

        // The duration column exists only when at least one course is pending or online.
        if (anyPendingOrOnline(getCourses())) {
            columns.add(new DurationColumn(primaryFormatter, "", "", personNameMode, questionnaireLayout));
        }

        // Subclass columns go after the fixed key columns and before all question columns.
        addColumnsExtra(columns);

        addQuestionColumns(questions, primaryFormatter, secondaryFormatter,
                "", "", printOptions, auditorium, keepTogetherCount, appendTotals, columns, file);

        return columns;
    }

    protected ExportColumn createDatetimeColumn(TextFormatter primaryFormatter) {
        return new Datetime17Question(primaryFormatter, "", "");
    }

    /**
     * Reports calibrationMode; buildQuestionColumns uses it to decide whether person-code open
     * questions get a column.
     */
    protected boolean isCanonicalOnly() {
        return calibrationMode;
    }

    /**
     * Forwards instance settings such as person-name mode, layout, flag H, the flag M hook, the
     * decimal format, image settings and serverQuestionnaires to the static builder, so callers
     * pass only the per-call options.
     */
    public void addQuestionColumns(List<QuestionItem2> questions, TextFormatter primaryFormatter,
            TextFormatter secondaryFormatter, String columnIdPrefix,
            String columnIdSuffix, boolean unlabeled,
                                   boolean appendTotals, boolean keepTogetherCount, boolean exportPersonIds,
            List<ExportColumn> columns, @Nullable File file) {
        buildQuestionColumns(questions,
                primaryFormatter,
                secondaryFormatter,
                columnIdPrefix,
                columnIdSuffix,
                unlabeled,
                appendTotals,
                keepTogetherCount,
                isCanonicalOnly(),
                exportPersonIds,
                personNameMode,
                questionnaireLayout,
                exportWithFlagH,
                isFlagM(),
                decimalFormat,
                columns,
                exportImages, imageFolderName, file,
                serverQuestionnaires);
    }

    public static void buildQuestionColumns(List<QuestionItem2> questions,
            TextFormatter primaryFormatter, TextFormatter secondaryFormatter,
            String columnIdPrefix, String columnIdSuffix, boolean unlabeled,
            boolean appendTotals, boolean keepTogetherCount,
            boolean canonicalOnly, boolean exportPersonIds,
            boolean personNameMode, boolean questionnaireLayout,
            boolean exportWithFlagH, boolean exportWithFlagM, DecimalFormat df,
            List<ExportColumn> columns, boolean exportImages, String imageFolderName, @Nullable File file,
            @Nullable List<FrageResultIndex> serverQuestionnaires) {
        // Each questionnaire row adds zero or more columns, in row order, to the given list.
        for (QuestionItem2 row : questions) {
            Frage frage = row.getFrage();
            switch (row.getRowType()) {


                // Layout rows become non-answer columns that carry headings, explanations and
                // images into the label output.
                case TITLE:
                    columns.add(new HeadingItem(primaryFormatter, row));
                    break;

                case SUB_HEADING:
                    columns.add(new SubheadingQuestion(primaryFormatter, row, exportPersonIds));
                    break;

                case EXPLANATION:
                    columns.add(new ExplanationItem(primaryFormatter, row, exportPersonIds));
                    break;

                case IMAGE_FULL_WIDTH:
                    columns.add(new ImageItem(primaryFormatter, row));
                    break;

                case QUESTION:
                    // A QUESTION row without a Frage fails here with a NullPointerException
                    // carrying this message.
                    Objects.requireNonNull(frage, "QuestRow with Frage expected for Type QUESTION");

                    switch (frage.getType()) {

                        case FREETEXT:
                            // Person-code questions get a column only when canonicalOnly is true,
                            // other free-text questions only when appendTotals is true, and none
                            // at all when serverQuestionnaires is set.
                            if ((frage.isPersonCode() ? canonicalOnly : appendTotals) && serverQuestionnaires == null) {
                                columns.add(new OpenTextQuestion(primaryFormatter, secondaryFormatter,
                                        row, columnIdPrefix, columnIdSuffix,
                                        exportPersonIds, personNameMode,
                                        questionnaireLayout,
                                        exportImages, imageFolderName, file));
                            }

                            break;

                        case NUMBER: {
                            if (serverQuestionnaires == null) {
                                columns.addAll(buildNumericColumns(primaryFormatter,
                                        columnIdPrefix, columnIdSuffix, row, exportPersonIds, personNameMode,
                                        questionnaireLayout, df));
                            } else {
                                // The first rule whose result is a ChoiceResult gives one
                                // OptionItem; break leaves only the rule loop, and when no rule
                                // matches the question gets no column.
                                for (FrageResultIndex rule : serverQuestionnaires) {
                                    QuestionGroup res = rule.findResult(row.getFrage());
                                    if (res instanceof ChoiceResult) {
                                        columns.add(new OptionItem(primaryFormatter, row,
                                                (ChoiceResult) res,
                                                columnIdPrefix, columnIdSuffix,
                                                exportPersonIds, false,
                                                personNameMode, questionnaireLayout, df));
                                        break;
                                    }
                                }
                            }

                            break;
                        }

                        case SCALED: {
                            // Polarity profiles get their own column whether or not
                            // serverQuestionnaires is set.
                            if (frage.isPolarityProfile()) {
                                columns.add(new PolarityProfileItem(primaryFormatter, row,
                                        columnIdPrefix, columnIdSuffix, unlabeled,
                                        exportPersonIds, personNameMode, questionnaireLayout, df));
                            } else if (serverQuestionnaires == null) {
                                columns.add(new ScaledQuestion(primaryFormatter, row, columnIdPrefix, columnIdSuffix,
                                        unlabeled, exportPersonIds, personNameMode, questionnaireLayout, df));
                            } else {
                                // Only a TextResult is taken from a rule; other result kinds and
                                // unmatched questions add nothing.
                                for (FrageResultIndex rule : serverQuestionnaires) {
                                    QuestionGroup res = rule.findResult(row.getFrage());
                                    if (res instanceof TextResult) {
                                        columns.add(
                                                new DegreeLookupItem(primaryFormatter, row, (TextResult) res,
                                                        columnIdPrefix, columnIdSuffix,
                                                        unlabeled, exportPersonIds, personNameMode,
                                                        questionnaireLayout, df));
                                        break;
                                    }
                                }
                            }
                            break;
                        }

                        case MCHOICE:
                            if (frage.isMultiSelect()) {
                                if (serverQuestionnaires != null) {
                                    for (FrageResultIndex rule : serverQuestionnaires) {
                                        QuestionGroup res = rule.findResult(row.getFrage());
                                        if (res instanceof TranslatedResult) {
                                            TranslatedResult tRes = (TranslatedResult) res;
                                            // idCount choice columns come first, then labelCount
                                            // text columns numbered after them, then an optional
                                            // other column with index -99.
                                            int idCount = tRes.getTextsIn(CANONICAL_LANGUAGE).size();
                                            List<String> labels = tRes.getChoicesFor(CANONICAL_LANGUAGE);
                                            int labelCount = labels == null ? 0 : labels.size();
                                            boolean withOther = tRes.hasChoices();
                                            for (int i = 1; i <= idCount; i++) {
                                                // The last flag goes to the final column of the
                                                // question. With 2 ids, 1 label and no other choice,
                                                // choice 2 is not last and text column 3 is.
                                                boolean last = !withOther && labelCount == 0
                                                        && i == idCount;
                                                columns.add(new LookupChoiceItem(primaryFormatter, row, tRes,
                                                        columnIdPrefix, columnIdSuffix,
                                                        unlabeled, exportWithFlagM, i,
                                                        exportPersonIds, personNameMode, questionnaireLayout,
                                                        exportWithFlagH, i == 1, last));
                                            }
                                            if (labelCount > 0) {
                                                for (int i = 1; i <= labelCount; i++) {
                                                    boolean last = !withOther && i == labelCount;
                                                    columns.add(new LookupTextItem(primaryFormatter, row, tRes,
                                                            columnIdPrefix, columnIdSuffix,
                                                            unlabeled, exportPersonIds, i + idCount,
                                                            personNameMode, questionnaireLayout,
                                                            exportWithFlagH, idCount == 0 && i == 1, last,
                                                            labels.get(i - 1)));
                                                }
                                            }
                                            if (withOther) {
                                                columns.add(new LookupChoiceItem(primaryFormatter, row, tRes,
                                                        columnIdPrefix, columnIdSuffix,
                                                        unlabeled, exportWithFlagM, -99, exportPersonIds,
                                                        personNameMode, questionnaireLayout, exportWithFlagH,
                                                        idCount + labelCount == 0, true));
                                            }
                                            break;
                                        }
                                    }

                                } else {
                                    // scaled options and/or text answer support

                                    int predefined = frage.getOptionCount();
                                    boolean hasOther = frage.hasOtherOption();
                                    int freeText = frage.getTextOptionCount();
                                    AnswerColumnMode answerColumnMode = frage.getAnswerColumnMode();
                                    // One column per option is used when person ids are not
                                    // exported, or when the question asks for one row per answer.
                                    if (!exportPersonIds || answerColumnMode == AnswerColumnMode.ONE_ROW_PER_ANSWER) {
                                        int col = 0;
                                        // predefined answer options
                                        for (String option : frage
                                                .getOptionIds(Language.CANONICAL_LANGUAGE)) {
                                            // With 3 predefined options, no other option and no
                                            // text options, the third predefined column is marked
                                            // last.
                                            col++;
                                            int optionIndex = frage.getOptionIndex(option);
                                            columns.add(new ScaledAnswerVariable(primaryFormatter,
                                                    row, columnIdPrefix, columnIdSuffix,
                                                    unlabeled, exportWithFlagM, optionIndex,
                                                    exportPersonIds, personNameMode,
                                                    questionnaireLayout, exportWithFlagH, col == 1,
                                                    !hasOther && freeText == 0 && col == predefined));
                                        }

                                        // free text answers
                                        col = 0;
                                        for (String option : frage.getTextOptionIds(Language.CANONICAL_LANGUAGE)) {
                                            col++;

                                            int optionIndex = frage.getOptionIndex(option);
                                            columns.add(new TextAnswerVariable(primaryFormatter, row,
                                                    columnIdPrefix, columnIdSuffix,
                                                    unlabeled, optionIndex,
                                                    exportPersonIds, personNameMode, questionnaireLayout,
                                                    exportWithFlagH,
                                                    optionIndex == 1,
                                                    !hasOther && col == freeText));
                                        }

                                        // "other" answer option
                                        if (hasOther) {
                                            // The other option always comes last with index -99,
                                            // and it is also first when there are no predefined or
                                            // text options.
                                            columns.add(new ScaledAnswerVariable(primaryFormatter,
                                                    row, columnIdPrefix, columnIdSuffix,
                                                    unlabeled, exportWithFlagM, -99, exportPersonIds,
                                                    personNameMode, questionnaireLayout,
                                                    exportWithFlagH,
                                                    predefined + freeText == 0,
                                                    true));
                                        }

                                    } else if (answerColumnMode == AnswerColumnMode.NUM_OF_GIVEN_ANSWERS) {
                                        // This mode produces a single column holding the number of
                                        // selected answers; any other mode throws
                                        // IllegalArgumentException.
                                        columns.add(new SelectedAnswerCountVariable(primaryFormatter,
                                                columnIdPrefix, columnIdSuffix,
                                                row, exportPersonIds, personNameMode));

                                    } else {
                                        throw new IllegalArgumentException("Export strategy not Implemented: " + answerColumnMode);
                                    }
                                }


                            } else { // single column for the whole question
                                // Single-select questions produce one column, or one
                                // MappedChoiceItem from the first rule with a TranslatedResult.
                                if (serverQuestionnaires == null) {
                                    columns.add(new MultiChoiceVariable(primaryFormatter,
                                            row, unlabeled, exportWithFlagM, columnIdPrefix, columnIdSuffix,
                                            exportPersonIds, personNameMode, questionnaireLayout, df));
                                } else {
                                    for (FrageResultIndex rule : serverQuestionnaires) {
                                        QuestionGroup res = rule.findResult(row.getFrage());
                                        if (res instanceof TranslatedResult) {
                                            columns.add(new MappedChoiceItem(primaryFormatter,
                                                    row, (TranslatedResult) res, unlabeled,
                                                    exportWithFlagM, columnIdPrefix, columnIdSuffix,
                                                    exportPersonIds, personNameMode, questionnaireLayout, df));
                                            break;
                                        }
                                    }
                                }
                            }
                            // Outside server mode, keepTogetherCount adds an open-answer column
                            // for each text option, for single- and multi-select questions alike.
                            if (serverQuestionnaires == null && keepTogetherCount) {
                                // add columns for free text answers
                                for (String option : frage.getTextOptionIds(Language.CANONICAL_LANGUAGE)) {
                                    int optionIndex = frage.getOptionIndex(option);
                                    columns.add(new OpenAnswerQuestion(primaryFormatter,
                                            secondaryFormatter, row, columnIdPrefix, columnIdSuffix,
                                            optionIndex,
                                            exportPersonIds, personNameMode,
                                            exportImages, imageFolderName, file));
                                }
                            }
                            break;

                        case WILDCARD: // Platzhalterfrage: placeholder question
                            columns.addAll(buildWildcardColumns(primaryFormatter, secondaryFormatter,
                                    columnIdPrefix, columnIdSuffix, row,
                                    exportPersonIds, personNameMode, questionnaireLayout));
                            break;

                        case RANKING:
                            // Rangordnungen
                            int rankingItemCount = frage.getOptionCount();
                            // One column per rank from 0 to the option count minus 1; a question
                            // with 4 options gets ranks 0 to 3, and only rank 3 is flagged last.
                            for (int rank = 0; rank < rankingItemCount; rank++) {
                                columns.add(new RankOrderQuestion(primaryFormatter, row,
                                        columnIdPrefix, columnIdSuffix,
                                        rank, exportPersonIds, personNameMode, questionnaireLayout,
                                        rank == rankingItemCount - 1, df));
                            }
                            break;

                        case DATE:
                            // Datumsfragen
                            columns.add(new DateQuestion(primaryFormatter, row, columnIdPrefix, columnIdSuffix,
                                    exportPersonIds, personNameMode, questionnaireLayout));
                            break;

                        // Question types not listed above add no column and are not logged.
                        default:

                    }
                    break;
                // Manual paper spacing and page-break rows add no column and, unlike unknown row
                // types, are not logged.
                case MANUAL_PAPER_DISTANCE:
                    break;
                case MANUAL_PAPER_PAGE_BREAK:
                    // skip page break markers
                    break;

                default:
                    LOGGER.log(Level.SEVERE, "unhandled question type " + row.getRowType());
            }

        }
    }

    /**
     * Hook that returns false unless overridden; addQuestionColumns passes its value to the
     * question columns as the flag M setting.
     */
    protected boolean isFlagM() {
        return false;
    }


    private static List<ExportColumn> buildNumericColumns(
            TextFormatter primaryFormatter,
            String columnIdPrefix, String columnIdSuffix, QuestionItem2 questRow,
            boolean unlabeled, boolean canonicalOnly, boolean languageVar, DecimalFormat df) {
        // choose digits in different ways depending on current strategy
        LinkedList<ExportColumn> result = new LinkedList<>();

        // The null check runs before getValueLabels, so a row without a Frage fails with this
        // message rather than a bare exception.
        Frage frage = questRow.getFrage();
        Objects.requireNonNull(frage, "QuestRow with Frage expected in genNumberRawCol()");
        // Questions with value labels always get one labelled column and ignore any input mask.
        if (frage.getValueLabels() != null) {
            result.add(new NumericQuestionColumn(primaryFormatter, questRow,
                    columnIdPrefix, columnIdSuffix,
                    unlabeled, canonicalOnly, languageVar));
        } else {
            NumberColumnFormat numberFormat;
            String pattern = frage.getInputMask(CANONICAL_LANGUAGE);
            // No input mask means a single integer column. A mask without a layout falls back to
            // the layout given by fromFormattedFlag(true).
            if (pattern == null) {
                numberFormat = NumberColumnFormat.ONE_INT;
            } else {
                numberFormat = frage.getLayout();
                if (numberFormat == null) {
                    numberFormat = NumberColumnFormat.fromFormattedFlag(true);
                }
            }

            switch (numberFormat) {
                case ONE_INT: {
                    // single variable, no separation
                    result.add(new NumericQuestionItem(primaryFormatter,
                            questRow, columnIdPrefix, columnIdSuffix,
                            unlabeled, false, canonicalOnly, languageVar, df));
                    break;
                }
                case ONE_PER_HASHGROUP: {
                    // variable for each "hash group"

                    // transform mask to include only # placeholders and separators
                    int length = 0;
                    StringBuilder maskBuffer = new StringBuilder();
                    // Placeholder tokens are kept and every other token becomes one dash, so the
                    // tokens ##, / and ### become ##-### with a total length of 5.
                    for (String part : Strings.tokenize(pattern)) {
                        if (part.startsWith("#")) {
                            length += part.length();
                            maskBuffer.append(part);
                        } else {
                            maskBuffer.append('-'); // separator
                        }
                    }
                    pattern = maskBuffer.toString();

                    // one variable per group of consecutive placeholders
                    int count = 0;
                    int col = 0;
                    int placeholderIndex = 1;
                    // Each run of # closes at the next dash. In ##-### the first group starts at
                    // col 0 with 2 digits as placeholder 1, and the second starts at col 2 with 3
                    // digits as placeholder 2.
                    for (int i = 0; i < pattern.length(); i++) {
                        if (pattern.charAt(i) == '#') {
                            count++;
                        } else if (count >0) {
                            // finish current placeholder
                            if (isWithinLimit(unlabeled, count)) {
                                result.add(new NumericQuestionItem(primaryFormatter, questRow, columnIdPrefix, columnIdSuffix,
                                        unlabeled, col, count, placeholderIndex, length, canonicalOnly, languageVar, df));
                            }
                            col += count;
                            count = 0;
                            placeholderIndex++;
                        }
                    }

                    // A run at the end of the mask has no dash after it, so it is closed here
                    // after the loop.
                    if (count > 0 && isWithinLimit(unlabeled, count)) {
                        // last placeholder at end of mask
                        result.add(new NumericQuestionItem(primaryFormatter, questRow, columnIdPrefix, columnIdSuffix,
                                unlabeled, col, count, placeholderIndex, length, canonicalOnly, languageVar, df));
                    }
                    break;
                }
                case FORMATTED: {
                    // split
                    result.add(new NumericQuestionItem(primaryFormatter,
                            questRow, columnIdPrefix, columnIdSuffix,
                            unlabeled, true, canonicalOnly, languageVar, df));
                    break;
                }
                default:
                    // Any layout other than the three handled cases stops column building with an
                    // exception.
                    throw new IllegalStateException("unknown strategy " + numberFormat);
            }
        }
        return result;
    }


    private static List<ExportColumn> buildWildcardColumns(TextFormatter primaryFormatter,
            TextFormatter secondaryFormatter, String columnIdPrefix,
            String columnIdSuffix, QuestionItem2 questRow, boolean unlabeled,
            boolean exportPersonIds, boolean keepTogetherCount) {
        // add columns for placeholder question values
        // choose digits in different ways depending on current strategy
        LinkedList<ExportColumn> result = new LinkedList<>();

        Frage frage = questRow.getFrage();
        // The mask is passed to splitFormat without a null check, so a placeholder question is
        // expected to have an input mask.
        String inputMask = frage.getInputMask(CANONICAL_LANGUAGE);
        NumberColumnFormat numberFormat = frage.getLayout();
        if (numberFormat == null) {
            numberFormat = NumberColumnFormat.fromFormattedFlag(true);
        }
        switch (numberFormat) {
            // col counts placeholder parts from 1 and advances even for a part skipped by
            // isWithinLimit, so a column keeps its part number.
            case ONE_PER_HASHGROUP: {
                // create single variable for each "hash group"
                int col = 1;
                for (String p : InputMaskFormatter.splitFormat(inputMask)) {
                    if (InputMaskFormatter.isPlaceholderPart(p)) {
                        if (isWithinLimit(unlabeled, p.length())) {
                            result.add(new PlaceholderQuestion(primaryFormatter, secondaryFormatter,
                                    questRow,
                                    columnIdPrefix, columnIdSuffix, col,
                                    exportPersonIds, keepTogetherCount, unlabeled));
                        }
                        col++;
                    }
                }
                break;
            }
            case FORMATTED: {
                // single variable but visible separators
                result.add(new PlaceholderQuestion(primaryFormatter, secondaryFormatter, questRow,
                        columnIdPrefix, columnIdSuffix,
                        exportPersonIds, keepTogetherCount, unlabeled));
                break;
            }

            default:
                // Layouts other than ONE_PER_HASHGROUP and FORMATTED, ONE_INT included, throw here
                // for placeholder questions.
                throw new IllegalStateException("unknown strategy " + numberFormat);
        }
        return result;
    }

    private static boolean isWithinLimit(boolean unlabeled, int length) {
        // When unlabeled is true every group passes; otherwise a group passes only when
        // Stuff.powerOfTen of its length is at most 10000.
        if (unlabeled) {
            return true;
        }
        return Stuff.powerOfTen(length) <= 10000L;
    }


    /**
     * Hook called by buildColumns after the fixed key columns and before the question columns; it
     * adds nothing by default.
     */
    protected void addColumnsExtra(List<ExportColumn> columns) {
        // for overriding
    }


    /**
     * Appends columns for filled answers count and ranks.
     */
    private void addTotalColumns(List<ExportColumn> columns, boolean addValueOnlyColumn,
                                 Map<Course, HashMap<Person, Double>> rankTable) {
        // The Pro edition adds an optional value-only column and a votes column. Other editions
        // add a ranking column when a rank table is given, and then a per-person votes column.
        TextFormatter primaryFormatter = getPrimaryFormatter();
            if (Initializer.isQuestorPro()) {
                if (addValueOnlyColumn) {
                    columns.add(new ValueOnlyItem(primaryFormatter, "", ""));
                }
                columns.add(new VotesVariable(primaryFormatter));
            } else {
                if (rankTable != null) {
                    columns.add(new RankingColumn(primaryFormatter, rankTable, decimalFormat));
                }
                columns.add(new VotesForPersonVariable(primaryFormatter));
            }
    }


    /**
     * Looks only for a ValueOnlyItem; the result decides whether addTotalColumns adds another one.
     */
    private boolean hasTitleItem(List<ExportColumn> questColumns) {
        for (ExportColumn col : questColumns) {
            if (col instanceof ValueOnlyItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the columns of the averages table and returns its title row.
     */
    protected final RowTable buildColumnRow(List<ExportColumn> exportColumns, Map<Course, HashMap<Person, Double>> ranks) {
        // Replaces any earlier column list, so each call resets what writeAverages iterates.
        tableColumns = new ArrayList<>(exportColumns.size());
        Set<Object> processedQuestions = new HashSet<>(tableColumns.size());

        // Ensures the total columns are inserted once, just before the first column that has a
        // question row.
        boolean totalFlag = true;

        // Here addValueOnlyColumn is true only on the Pro edition when no ValueOnlyItem column is
        // present; it is passed to addTotalColumns as addValueOnlyColumn.
        boolean addValueOnlyColumn = Initializer.isQuestorPro() && !hasTitleItem(exportColumns);

        for (ExportColumn column : exportColumns) {
            String title = column.getAverageTitle();
            // Columns without an average title never appear in the averages table.
            if (title == null) {
                continue;
            }

            QuestionItem2 questRow = column.getQuestRow();
            if (questRow != null) {
                if (totalFlag) {
                    addTotalColumns(tableColumns, addValueOnlyColumn, ranks);
                    totalFlag = false;
                }

                Frage frage = questRow.getFrage();
                // Questions that forbid duplicates and do not use hash-group layout keep only
                // their first column, so a question split into several columns has one averages
                // column.
                if (frage != null && !frage.allowsDuplicates() && frage.getLayout() !=
                        NumberColumnFormat.ONE_PER_HASHGROUP) {
                    Integer qid = frage.getQuestionId();
                    if (processedQuestions.contains(qid)) {
                        continue;
                    }
                    processedQuestions.add(qid);
                }
            }

            tableColumns.add(column);
        }
        // When no column has a question row, the total columns are appended at the end.
        if (totalFlag) {
            addTotalColumns(tableColumns, addValueOnlyColumn, ranks);
        }

        List<TableCell> cells = new ArrayList<>(tableColumns.size());
        for (ExportColumn column : tableColumns) {
            // Categorical columns expand into their header list, so the title row can have more
            // cells than tableColumns has entries.
            if (column.isCategorical()) {
                cells.addAll(column.asCategorical()
                        .getHeaders().stream().map(TableCell::new)
                        .collect(Collectors.toList()));
            } else {
                cells.add(new TableCell(column.getAverageTitle()));
            }
        }

        return new RowTable(cells);
    }

    /**
     * Writes the averages rows of a course
     */
    protected final void writeAverages(RowTable avgTable, Course course, ProgressSlice progress) {

        // Subclasses can switch averages off; no rows are added then.
        if (!isExportAvgCsv()) {
            LOGGER.log(Level.INFO, "not exporting avg data");
            return;
        }

        List<Person> persons = collectPersons(course);

        int count = 0;
        int size = persons.size();
        for (Person person : persons) {
            count++;
            progress.reportProgress("Exportiere Durchschnitte {0}/{1}", count, size);
            // Persons without votes produce no row but still count in the progress message.
            if (voteCountProvider.totalVotes(course, person) <= 0) {
                continue;
            }
            PersonModel filter = new PersonModel(person);

            List<TableCell> cells = new ArrayList<>();

            for (ExportColumn column : tableColumns) {
                if (column.isCategorical()) {
                    // Null values from the provider become 0 so every row keeps its cell count.
                    cells.addAll(column.asCategorical().collectCourseValues(
                            voteCountProvider, course,
                            filter).stream()
                            .map((s) -> s == null ? "0" : s)
                            .map(TableCell::new)
                            .collect(Collectors.toList()));
                } else {
                    String value = column.resolveValue(voteCountProvider,
                            course, filter);
                    if (value == null) {
                        value = "0";
                    }
                    cells.add(new TableCell(value));
                }
            }
            avgTable.addRow(cells);
        }
    }

    private List<Person> collectPersons(Course course) {
        List<Person> inVotes = new ArrayList<>();
        // The lecturer always comes first; contains checks below keep each person once in
        // first-seen order.
        inVotes.add(course.getLecturer());

        // tutor courses ask the voters for their tutor; design courses repeat the lecturer blocks
        if ((course.hasAdditionalLecturers() && course.hasQuestions()) || ParallelModes.isIterateMode(course)) {
            // Tutors are added only for courses with additional lecturers and questions, or in
            // iterate mode.
            for (Person tutor : course.getTutors()) {
                if (inVotes.contains(tutor)) {
                    continue;
                }
                inVotes.add(tutor);
            }
        }

        // All lecturers come last, after any tutors, in the course's order.
        for (Person deputy : course.getAllLecturers()) {
            if (inVotes.contains(deputy)) {
                continue;
            }
            inVotes.add(deputy);
        }

        return inVotes;
    }


    /**
     * Builds the title row(s) of the sum table {@link #sumTable}
     */
    protected RowTable buildHeaderRow(List<ExportColumn> questColumns) {
        // Columns are kept only when they have a question row and Frage, once per question id.
        List<ExportColumn> columns = new ArrayList<>(questColumns.size());
        Set<Object> processedQuestions = new HashSet<>(columns.size());

        List<TableCell> titleCells = new ArrayList<>();
        List<TableCell> nameCells = new ArrayList<>();

        for (ExportColumn column : questColumns) {
            QuestionItem2 eachQuestRow = column.getQuestRow();
            if (eachQuestRow == null) {
                continue;
            }

            Frage frage = eachQuestRow.getFrage();
            if (frage == null) {
                continue;
            }

            Integer qid = frage.getQuestionId();
            if (processedQuestions.contains(qid)) {
                continue;
            }

            // The && binds tighter than ||, so the option limit of 20 and the missing input mask
            // apply only to number questions; writeSums skips the same number questions.
            if (frage.isScaled() || frage.isMultipleChoice() || (frage.isNumber() && frage.getOptionCount() <= 20) && (frage.getInputMask(Language.CANONICAL_LANGUAGE) == null)) {
                processedQuestions.add(qid);
                columns.add(column);
            }
        }

        // Person-name mode builds two title rows: five blank cells then one per free attribute
        // above, and the course, person and free attribute names below.
        if (personNameMode) {
            titleCells.add(new TableCell(""));
            titleCells.add(new TableCell(""));
            titleCells.add(new TableCell(""));
            titleCells.add(new TableCell(""));
            titleCells.add(new TableCell(""));

            nameCells.add(new TableCell("Veranstaltung-Nr."));
            nameCells.add(new TableCell("Veranstaltung-Name"));
            nameCells.add(new TableCell("Veranstaltung-Typ"));
            nameCells.add(new TableCell("Veranstaltung-Kategorie"));
            nameCells.add(new TableCell("Person-Name"));

            for (int i = 1; i <= Initializer.countRowsD(); i++) {
                titleCells.add(new TableCell(""));
                nameCells.add(new TableCell(NameNormalizer.toSafeName(Initializer.getFormatPattern(i), "free" + i)));
            }
        } else {
            // The other mode has a single title row that starts with the course and person id
            // columns.
            nameCells.add(new TableCell("vlid"));
            nameCells.add(new TableCell("personid"));
        }

        // Reset here so columnCount reflects only the columns of this header and ignores earlier
        // calls.
        columnCount = 0;

        for (ExportColumn column : columns) {
            QuestionItem2 eachQuestRow = column.getQuestRow();
            Frage frage = eachQuestRow.getFrage();
            QuestionType3 type = frage.getType();

            List<String> possibleAnswers = new ArrayList<>();
            List<String> possibleLabels = new ArrayList<>();

            String columnNamePrefix = column.getColumnName(eachQuestRow, true, false);
            switch (type) {

                case MCHOICE:
                    // Multiple-choice answers are listed as predefined options, then the other
                    // option, then text options; writeSums collects ids in the same order so each
                    // count lands under its title.
                    for (String eachOption : frage.getOptionIds(Language.CANONICAL_LANGUAGE)) {
                        possibleAnswers.add(eachOption);
                        possibleLabels.add(frage.getOptionLabel(eachOption));
                    }
                    if (frage.hasOtherOption()) {
                        String eachOption = frage.getOtherOptionId(Language.CANONICAL_LANGUAGE);
                        possibleAnswers.add(eachOption);
                        possibleLabels.add(frage.getOptionLabel(eachOption));
                    }
                    if (frage.hasTextOptions()) {
                        for (String eachComment : frage.getTextOptionIds(Language.CANONICAL_LANGUAGE)) {
                            possibleAnswers.add(eachComment);
                            possibleLabels.add(frage.getOptionLabel(eachComment));
                        }
                    }
                    break;

                case NUMBER:
                    // Number answers list their option ids; the other option adds -99, and the
                    // unknown option adds -98 only when an other option exists.
                    possibleAnswers.addAll(frage.getOptionIds(Language.CANONICAL_LANGUAGE));
                    possibleLabels.addAll(possibleAnswers);
                    if (frage.hasOtherOption()) {
                        possibleAnswers.add(frage.getOtherOptionId(Language.CANONICAL_LANGUAGE));
                        possibleLabels.add("-99");
                        if (frage.hasUnknownOption()) {
                            possibleAnswers.add(frage.getSpecialOptionIds(Language.CANONICAL_LANGUAGE).get(1));
                            possibleLabels.add("-98");
                        }
                    }
                    break;

                case SCALED:
                    AnswerRange range = frage.getAnswerRange();
                    Map<ScaleAnswer, String> valueLabels = range.getOptionMap(Language.CANONICAL_LANGUAGE);
                    if (valueLabels == null) {
                        valueLabels = Collections.emptyMap();
                    }
                    // Each scale step uses its label when present or its position from 1, so a
                    // five-step scale without labels gives 1 to 5.
                    for (int i = 0; i < range.getSize(); i++) {
                        // label if present, otherwise 1, 2, 3, ...
                        possibleAnswers.add(Stuff.nvl(valueLabels.get(ScaleAnswer.fromScaleIndex(i)),
                                        String.valueOf(i + 1)));
                    }

                    // Outside person-name mode these option ids, rather than the answer texts,
                    // follow the underscore in the column names.
                    possibleLabels.addAll(frage.getOptionIds(Language.CANONICAL_LANGUAGE));

                    if (frage.hasOtherOption()) {
                        possibleAnswers.add(range.getOtherLabel(Language.CANONICAL_LANGUAGE));
                        // extra column for "other" option
                        possibleLabels.add("-99");
                    }
                    break;

                default:
                    break;
            }

            int countpa = possibleAnswers.size();
            for (int i = 0; i < countpa; i++) {
                // In person-name mode the question label sits above the first answer column only,
                // and the other answer columns get blank title cells.
                if (personNameMode) {
                    if (i == 0) {
                        titleCells.add(new TableCell(formatText(frage.getLabel(CANONICAL_LANGUAGE))));
                    } else {
                        titleCells.add(new TableCell(""));
                    }
                    nameCells.add(new TableCell(formatText(possibleAnswers.get(i))));
                } else {
                    // Names are the column prefix, an underscore and the label, so prefix F3 with
                    // the other option becomes F3_-99.
                    nameCells.add(new TableCell(columnNamePrefix + "_" + possibleLabels.get(i)));
                }
                columnCount++;
            }
        }

        // Person-name mode returns both rows in one table with the label row first.
        if (personNameMode) {
            RowTable table = new RowTable(titleCells);
            table.addRow(nameCells);
            return table;
        }

        return new RowTable(nameCells);
    }

    /**
     * Writes the sum rows of a course into {@link #sumTable}.
     */
    protected final void writeSums(RowTable sumTable, List<QuestionItem2> questions, Course course, int percentValue, int percentLevel, ActionTask percentListener) {
        // Subclasses can switch the sums table off through isExportSumCsv.
        if (!isExportSumCsv()) {
            LOGGER.log(Level.INFO, "not printing sum data csv");
            return;
        }

        // Questions are reduced to QUESTION rows without open or placeholder types, each question
        // id once.
        List<QuestionItem2> compactQuestions = filterSummaryQuestions(questions);

        List<Person> persons = collectPersons(course);

        int count = 0;
        int countRowIteration = 0;
        // The progress total is persons times questions, so each question of each person is one
        // step.
        int size = persons.size() * compactQuestions.size();

        // Running sums for each answer column, filled with zeros so the totals row has columnCount
        // cells even for answers nobody gave.
        Vector<Integer> totalRow = new Vector<>(columnCount);
        for (int j = 0; j < columnCount; j++) {
            totalRow.add(0);
        }
        for (Person person : persons) {
            checkCanceled();
            count++;

            // Persons without votes get no row, but count has already advanced so the progress
            // numbers stay aligned.
            if (voteCountProvider.totalVotes(course, person) <= 0) {
                continue;
            }

            List<TableCell> cells = new ArrayList<>(sumTable.getColumnCount());

            countRowIteration++;
            if (personNameMode) {
                cells.add(new TableCell(formatText(course.getKvvId())));
                cells.add(new TableCell(formatText(course.getName15())));
                cells.add(new TableCell(formatText(course.getType().getName())));
                cells.add(new TableCell(formatText(course.getCategory().getName())));

                cells.add(new TableCell(formatText(person.getDisplayName())));
                for (int i = 1; i <= Initializer.countRowsD(); i++) {
                    // Missing free attributes are written as <leer> here, while the totals row
                    // below leaves those cells blank.
                    String value = Stuff.nvl(course.getFreeAttribute(i), "<leer>");
                    cells.add(new TableCell(formatText(value)));
                }
            } else {
                cells.add(new TableCell(course.getIdChecked().intValue()));
                cells.add(new TableCell(person.getId().intValue()));
            }

            int j = 0;
            int countFragen = 0;
            for (QuestionItem2 questRow : compactQuestions) {
                countFragen++;
                // For person 2 of 3 and question 4 of 10 the listener gets (2 - 1) * 10 + 4 = 14
                // of 30.
                percentListener.fireProgress((count - 1) * compactQuestions.size() + countFragen,
                        size, percentValue, percentLevel, "Exportiere Summen", "Exportiere Summen");

                Frage frage = questRow.getFrage();
                QuestionType3 frageType = frage.getType();

                // The ids must be collected in the same order as the answer columns in
                // buildHeaderRow, or counts land under the wrong titles and j drifts from
                // columnCount.
                List<String> possibleSkalierteAntwortenIds = new ArrayList<>();

                // Get all IDs from the question:
                switch (frageType) {
                    case MCHOICE:
                        for (String spalteIntern : frage.getOptionIds(Language.CANONICAL_LANGUAGE)) {
                            possibleSkalierteAntwortenIds.add(spalteIntern);
                        }
                        if (frage.hasOtherOption()) {
                            possibleSkalierteAntwortenIds.add(frage.getOtherOptionId(Language.CANONICAL_LANGUAGE));
                        }
                        if (frage.hasTextOptions()) {
                            possibleSkalierteAntwortenIds.addAll(frage.getTextOptionIds(Language.CANONICAL_LANGUAGE));
                        }
                        break;
                    case NUMBER:
                        // Exclude sums for number questions with many options or an input mask
                        if (frage.getOptionCount() > 20 || frage.getInputMask(Language.CANONICAL_LANGUAGE) != null) {
                            continue;
                        }

                        possibleSkalierteAntwortenIds.addAll(frage.getOptionIds(Language.CANONICAL_LANGUAGE));
                        if (frage.hasOtherOption()) {
                            possibleSkalierteAntwortenIds.add(frage.getOtherOptionId(Language.CANONICAL_LANGUAGE));
                            if (frage.hasUnknownOption()) {
                                possibleSkalierteAntwortenIds.add(frage.getSpecialOptionIds(Language.CANONICAL_LANGUAGE).get(1));
                            }
                        }
                        break;
                    case SCALED:
                        possibleSkalierteAntwortenIds.addAll(frage.getOptionIds(Language.CANONICAL_LANGUAGE));
                        if (frage.hasOtherOption()) {
                            possibleSkalierteAntwortenIds.add(frage.getAnswerRange().getOtherLabel(Language.CANONICAL_LANGUAGE));
                        }
                        break;
                    default:
                        continue;
                }

                // counts of the answers for one person and one question
                Vector<Integer> curValue = voteCountProvider.votesFor(course, person, possibleSkalierteAntwortenIds, frage);

                int count2 = possibleSkalierteAntwortenIds.size();

                // Print counts
                for (int k = 0; k < count2; k++) {
                    // Print only if the question applies to the person
                    if ((frage.isForDeputies() && course.getAllLecturers().contains(person)) ||
                            (!frage.isForDeputies() && course.getPersons().contains(person))) {
                        cells.add(new TableCell(curValue.get(k)));
                    } else {
                        cells.add(new TableCell(""));
                    }

                    // add to the 'Totals' row
                    if (j < columnCount) {
                        totalRow.set(j, (totalRow.get(j) + curValue.get(k)));
                    }
                    j++;
                }

            }
            // close file line
            if (j != columnCount) {
                LOGGER.log(Level.SEVERE, "sum col count (" + j + ") differs from sum header count (" + columnCount + ")");
            }
            sumTable.addRow(cells);
        }

        // Print the totals line, if there are at least two persons
        if (countRowIteration > 1) {
            List<TableCell> cells = new ArrayList<>(sumTable.getColumnCount());
            if (personNameMode) {
                cells.add(new TableCell(formatText(course.getKvvId())));
                cells.add(new TableCell(formatText(course.getName15())));
                cells.add(new TableCell(formatText(course.getType().getName())));
                cells.add(new TableCell(formatText(course.getCategory().getName())));

                for (int i = 1; i <= Initializer.countRowsD(); i++) {
                    cells.add(new TableCell(""));
                }
            } else {
                cells.add(new TableCell(course.getIdChecked().intValue()));
            }

            // Summe sits in the cell after the course cells, followed by one total per answer
            // column.
            cells.add(new TableCell("Summe"));

            for (int k = 0; k < columnCount; k++) {
                cells.add(new TableCell(totalRow.get(k)));
            }
            sumTable.addRow(cells);
        }
    }

    /**
     * Takes over questions for the sum table, each only once.
     */
    protected static List<QuestionItem2> filterSummaryQuestions(List<QuestionItem2> questions2) {
        // Keeps only the first row per question id, in questionnaire order.
        List<QuestionItem2> result = new ArrayList<>(questions2.size());
        Set<Object> processedQuestions = new HashSet<>(result.size());
        for (QuestionItem2 questRow : questions2) {
            if (questRow.getRowType() != RowType.QUESTION) {
                continue;
            }
            Frage frage = questRow.getFrage();

            // Open and placeholder questions have no countable options, so they never enter the
            // sums.
            if (frage.isOpen() || frage.isWildcard()) {
                // Exclude open questions and wildcard questions
                continue;
            }

            Integer qid = frage.getQuestionId(); // qid is an ID, not the question literal

            if (processedQuestions.contains(qid)) {
                continue;
            }

            result.add(questRow);
            processedQuestions.add(qid);
        }
        return result;
    }

    /**
     * Lists all persons for a course.
     *
     * @param course The course for which to create the list of {@link Person}s
     * @return Not Null
     */
    protected abstract List<Person> listPersons(Course course);


    protected void writeLines(List<ExportColumn> columns, PrintWriter pw1) {
        boolean headerFlag = true;
        // Only the first non-null label loses a leading line break, so the output does not start
        // with a blank line.
        Course currentCourse = null;
            // On the Pro edition labels are filled with values from the first course, so courses
            // must be set and non-empty.
            if (Initializer.isQuestorPro())
                currentCourse = courses.get(0);
        for (ExportColumn column : columns) {
            String columnTitle = column.getLabelText();
            if (columnTitle != null) {
                if (currentCourse != null) {
                    columnTitle = SettingSupport.fillSurvey(currentCourse, columnTitle);
                }
                if (headerFlag) {
                    headerFlag = false;
                    // LF is checked first; a label starting with CRLF does not start with LF, so
                    // it reaches the second branch and loses two characters.
                    if (columnTitle.startsWith(LineSeparator2.LF.getSeparator())) {
                        // remove leading empty lines
                        columnTitle = columnTitle.substring(1);
                    } else if (columnTitle.startsWith(LineSeparator2.CRLF.getSeparator())) {
                        // remove leading empty lines
                        columnTitle = columnTitle.substring(2);
                    }
                }
                // LF inside a label is replaced by the configured separator, and each label ends
                // with one separator.
                pw1.print(columnTitle.replaceAll(LineSeparator2.LF.getSeparator(), lineSeparator.getSeparator()));
                pw1.print(lineSeparator.getSeparator());
            }
        }
    }

    /**
     * Creates a table result line holding the exported question titles.
     */
    protected RowTable buildRow(List<ExportColumn> columns) {
        // Same as buildRowFor without a course, so placeholders in titles are left as they are.
        return buildRowFor(columns, (Course) null);
    }


    /**
     * Creates a table result line holding the exported question titles with values from a particular course.
     */
    protected RowTable buildRowFor(List<ExportColumn> columns, Course referenceCourse) {
        List<TableCell> cells = new ArrayList<>(columns.size());

        // Categorical columns add their header list; other columns with a null title add no cell,
        // matching buildRawCells, which adds no cell for null values.
        for (ExportColumn column : columns) {
            if (column.isCategorical()) {
                for (String value : column.asCategorical().getHeaders()) {
                    cells.add(new TableCell(value));
                }
            } else {
                String title = column.getTitle();
                if (title != null) {
                    // A reference course fills survey placeholders in the titles of
                    // non-categorical columns.
                    if (referenceCourse != null) {
                        title = SettingSupport.fillSurvey(referenceCourse, title);
                    }
                    cells.add(new TableCell(title));
                }
            }
        }
        return new RowTable(cells);
    }


    /**
     * Private; callers change the mode only through setOutputFormat.
     */
    private void setPersonNameMode(boolean personNameMode) {
        this.personNameMode = personNameMode;
    }

    public void setExportWithPath(boolean exportWithPath) {
        // The value is stored in questionnaireLayout; the exportWithPath field is set by
        // setExportWithPathFlag.
        this.questionnaireLayout = exportWithPath;
    }

    public void setFlagK(boolean flagH) {
        this.flagK = flagH;
    }

    /**
     * Creates the title line of the comments table
     */
    private RowTable createRawIdTable() {
        // The order here must stay in step with addCommentKeyColumns, since that method writes the
        // cells of every comment row.
        List<TableCell> columns = new ArrayList<>();

        columns.add(new TableCell("rawid"));
        if (exportVlid) {
            if (personNameMode) {
                columns.add(new TableCell("Veranstaltung-Nr."));
                columns.add(new TableCell("Veranstaltung-Name"));
                columns.add(new TableCell("Veranstaltung-Typ"));
                columns.add(new TableCell("Veranstaltung-Kategorie"));
            } else {
                columns.add(new TableCell("vlid"));
            }
        }
        // Person-name mode uses readable German titles, while the other mode uses lower-case
        // identifier titles.
        if (personNameMode) {
            columns.add(new TableCell("Frage"));
        } else {
            columns.add(new TableCell("frageid"));
        }

        if (exportPersonIds) {
            if (personNameMode) {
                columns.add(new TableCell("Person-Name"));
            } else {
                columns.add(new TableCell("personid"));
            }
        }
        if (personNameMode) {
            columns.add(new TableCell("Text"));
        } else {
            columns.add(new TableCell("text"));
        }
        return new RowTable(columns);
    }


    @Override
    public String getName() {
        return "Rohdaten exportieren";
    }

    @Override
    public boolean cancelable() {
        // The loops in this class call checkCanceled, so a cancel request stops the export between
        // rows or courses.
        return true;
    }

    private static String formatLine(String comment, LineSeparator2 lineSeparator) {
        // Wraps a text as an SPSS comment line, so abc becomes * abc . followed by the configured
        // separator.
        return "* " + comment + " ." + lineSeparator.getSeparator();
    }

    /**
     * Writes the R syntax for the data file to the PrintWriter.
     *
     * @param pw2      PrintWriter to write the syntax
     * @param filePath the path of the data file; usually the path of the export directory.
     */
    private void writeRSyntaxFile(List<ExportColumn> exportColumns, PrintWriter pw2, String filePath) {
        String dataFile = "";
        // A non-empty path gets a separator before the data file name, and an empty path leaves
        // just the name.
        if (!Stuff.isEmpty(filePath)) {
            dataFile = dataFile.concat(filePath).concat(File.separator);
        }

        RSyntaxWriter writer = new RSyntaxWriter(dataFile.concat(dataFileName),
                lineSeparator, charset);

        // Each column adds its own R statements to the shared writer in column order.
        for (ExportColumn exportColumn : exportColumns) {
            exportColumn.writeR(writer);
        }

        // println ends the output with the platform line separator, not the configured
        // lineSeparator.
        pw2.println(writer.getOutput());
    }

    /**
     * Writes the SPSS syntax for the dataFile to a PrintWriter.
     *
     * @param pw1      PrintWriter to write the syntax
     * @param filePath the path of the file send to the SPSS-command; usually the path of the export directory.
     */
    private void writeSpssSyntax(List<ExportColumn> exportColumns, PrintWriter pw1, String filePath) {
        LineBuffer buffer = new LineBuffer();

        buffer.append("* SPSS Syntaxdatei.");
        buffer.newLine();
        buffer.append("GET DATA  /TYPE = TXT");
        buffer.newLine();
        // The path is joined with the data file name without adding a separator, so callers pass
        // it with a trailing separator or empty.
        buffer.append("/FILE = '" + filePath + dataFileName + "'");
        buffer.newLine();
        buffer.append("/DELCASE = LINE");
        buffer.newLine();
        buffer.append("/DELIMITERS = \"" + valueSeparator + "\"");
        buffer.newLine();
        buffer.append(getPrimaryFormatter().getQualifierOption());
        buffer.newLine();
        buffer.append("/ARRANGEMENT = DELIMITED");
        buffer.newLine();
        buffer.append("/FIRSTCASE = 2");
        buffer.newLine();
        buffer.append("/IMPORTCASE = ALL");
        buffer.newLine();

        // Each column writes its own variable definitions, so the variable list follows the data
        // column order.
        buffer.append("/VARIABLES = ");
        for (ExportColumn column : exportColumns) {
            column.writeSpssVariable(buffer);
        }
        buffer.append(".");
        buffer.newLine();
        buffer.append("EXECUTE.");
        buffer.newLine();

        // second loop to write the formating
        List<String> recodeLines = new ArrayList<>();
        // A second pass writes formats and value labels and collects recode lines for scales whose
        // best value is on the right or in the middle.
        for (ExportColumn column : exportColumns) {
            column.writeSpssFormat(buffer, recodeLines);
        }

        // The buffer is flushed to the writer before the recode block, so the recode comments come
        // after all syntax.
        buffer.writeTo(pw1, lineSeparator);

        if (!recodeLines.isEmpty()) {
            String lineEnd = lineSeparator.getSeparator();

            StringBuilder sb = new StringBuilder();
            sb.append(formatLine("Umkodierung von rechts- und mitteloptimalen Skalen", lineSeparator));
            sb.append(formatLine("---------------------------------------------------", lineSeparator));
            sb.append(formatLine("Manche Fragen haben Skalen mit rechtem, bzw. mittlerem Optimum.", lineSeparator));
            sb.append(formatLine("F\u00fcr korrekte Interpretation der Werte, z.B. bei Bildung vergleichender Mittelwerte sind die folgenden Recodierungen der Werte hilfreich:", lineSeparator));

            pw1.print(lineEnd);
            pw1.print(lineEnd);
            pw1.print(sb.toString());
            pw1.print(lineEnd);
            // Each recode line becomes an SPSS comment followed by an extra line end, leaving a
            // blank line between entries.
            for (String recodeLine : recodeLines) {
                pw1.print(formatLine(recodeLine, lineSeparator));
                pw1.print(lineEnd);
            }
        }
    }

    public void setValueSeparator(char valueSeparator) {
        // Only single characters can be set, stored as a one-character string for the SPSS option
        // and the CSV writer.
        this.valueSeparator = String.valueOf(valueSeparator);
    }

    public void setDecimalSeparator(char decimalSeparator) {
        // A comma decimal separator gets a dot for grouping and any other character gets a comma,
        // so the two never coincide.
        decimalFormatSymbols.setDecimalSeparator(decimalSeparator);
        if (decimalSeparator == ',') {
            decimalFormatSymbols.setGroupingSeparator('.');
        } else {
            decimalFormatSymbols.setGroupingSeparator(',');
        }
    }


    public void setOutputFormat(RawDataExportFormat sf) {
        // A format equals at most one constant, so R and SPSS flags are never both set;
        // person-name mode and layout come from the format.
        setRCsv(sf == RawDataExportFormat.R_CSV);
        setSpssCsv(sf == RawDataExportFormat.SPSS_CSV);
        setPersonNameMode(sf.isPersonNameMode());
        setExportWithPath(sf.isQuestionnaireLayout());
    }

    private void setOutputStyle(FileFormat style) {
        this.outputStyle = style;
    }

    /**
     * @return <code>true</code> when the evaluation of the first course records answer times; <code>true</code> if there is no course
     */
    protected boolean hasAnswerColumns() {
        // Only the first non-null course decides. Its evaluation is read as a TextStore to get the
        // submit time setting, and later courses are ignored.
        for (Course course : getCourses()) {
            if (course != null) {
                return PortalSettings.submitTime.getEnum((TextStore) course.getEvaluation()) !=
                        TimeResolution.NONE;
            }
        }
        return true;
    }


    /**
     * Checks whether any course in the list has pending or online data.
     *
     * @param courses list of courses to check, may be null
     * @return <code>true</code> if any course has pending or online data, <code>false</code> otherwise or if null was given
     */
    protected boolean anyPendingOrOnline(List<Course> courses) {
        if (courses == null) {
            return false;
        }
        // findAny stops at the first course that reports pending or online data.
        return StreamEx.of(courses).findAny(Course::isPendingOrOnline).isPresent();
    }

    /**
     * @return <code>true</code> if any course has tutors
     */
    protected boolean hasTutorColumns() {
        for (Course course : getCourses()) {
            // Null entries in the course list are skipped instead of failing.
            if (course != null && course.hasTutors()) {
                return true;
            }
        }
        return false;
    }


    protected List<QuestionItem2> buildQuestions(List<FragenkatalogQuestionCatalog> rows,
            List<Course> coursesPending, QuestionRule settings) {
        boolean raw = false;
        boolean design = false;
        // raw is set when any course splits rows by person and design when any course uses iterate
        // mode; the loop stops once both are set.
        for (Course c : coursesPending) {
            if (isSplitByPerson(c)) {
                raw = true;
            }
            if (ParallelModes.isIterateMode(c)) {
                design = true;
            }
            if (raw && design) {
                break;
            }
        }
        boolean pageBreaks;
        // Page breaks are kept unless some course uses iterate mode and none splits by person; one
        // iterate course with no split gives the per-person model.
        pageBreaks = !design || raw;

        if (pageBreaks) {
            // The page-break variant builds the model in the canonical language and uses the items
            // of its first page.
            return (new QuestionnaireModel(rows, settings,
                    CANONICAL_LANGUAGE)).getFirstPageItems();
        } else {
            // The per-person variant merges every lecturer and the tutors of iterate-mode courses,
            // and builds the model in the default language rather than the canonical one.
            Set<Person> persons = new HashSet<Person>();
            for (Course c : coursesPending) {
                persons.add(c.getLecturer());
                if (ParallelModes.isIterateMode(c)) {
                    persons.addAll(c.getTutors());
                }
            }
            return (new QuestionnaireModel(rows, settings,
                    new ArrayList<Person>(persons),
                    Language.getDefaultLanguage())).getFirstPageItems();
        }
    }


    protected PrintWriter openWriter(File directory, String filename,
            Charset myCharset) throws FileNotFoundException {
        // FileOutputStream creates the file or empties an existing one, and the PrintWriter has no
        // auto-flush, so the caller must close it to get all output onto disk.
        return new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(new File(directory, filename)),
                myCharset));
    }




    public void setCharset(Charset charset) {
        // A null charset is replaced with UTF-8 at the next execute().
        this.charset = charset;
    }




    public void setLineSeparator(LineSeparator2 lineSeparator) {
        // Affects syntax files, label lines, comment definitions and the CSV writer created by
        // createWriterStrategy.
        this.lineSeparator = lineSeparator;
    }


	public void setExportWithPathFlag(boolean exportWithPath) {
		// Decides whether the SPSS and R syntax refer to the data file by its absolute directory
		// path or by its bare name.
		this.exportWithPath = exportWithPath;
	}

	public void setFlagH(boolean flagH) {
		// Passed to the question columns as the flag H setting.
		this.exportWithFlagH = flagH;
	}

	public void setFlagM(boolean flagM) {
		// Read by buildColumns to add the language variable column after the raw id.
		this.exportWithFlagM = flagM;
	}


	public void setExportImages(boolean exportImages,
	                            @Nullable String imageFolderName) {
		// The folder name is used both by writeComments when images are saved and by the
		// open-answer columns built for question columns.
		this.exportImages = exportImages;
		this.imageFolderName = imageFolderName;
	}

	public boolean isRCsv() {
		return rCsvFlag;
	}
	private void setRCsv(boolean rCsv) {
		this.rCsvFlag = rCsv;
	}

	public boolean isSpssCsv() {
		return spssCsvFlag;
	}
	private void setSpssCsv(boolean spssCsv) {
        this.spssCsvFlag = spssCsv;
    }


    /**
     * Each of these switches defaults to true; a subclass returning false makes the matching write
     * method return early with an INFO log.
     */
    protected boolean isExportCommentsCsv() {
		return true;
	}

	protected boolean isExportSumCsv() {
		return true;
	}

	protected boolean isExportAvgCsv() {
		return true;
	}

	protected boolean isExportRawCsv() {
		return true;
	}

	protected FileDataImporter createWriterStrategy() {

		// The writer is chosen by ordinal: ordinal 1 gives an XlsxWriter and every other value,
		// the CSV default included, gives a CSV writer. Reordering the FileFormat constants
		// therefore changes which writer is used.
		switch (outputStyle.ordinal()) {
		case 1:
			return new XlsxWriter();
		default:
			// The CSV writer takes the current separator, charset and line separator, so it must
			// be created after those are set.
			return new CsvResultWriter(valueSeparator, charset, lineSeparator);
		}
	}

}
