/*
 * Builds a zip archive of survey results for one or more courses at filePath, sending it through a
 * cipher stream when encrypted is true. exportFiles chooses question rows by mode and turns them
 * into columns through the inherited buildColumns. It then writes entries in a fixed order: column
 * definitions, raw data of every course, metadata, the averages and comparison statistics when one
 * detailed course has a comparison value, and a version marker. One PrintWriter serves every
 * entry. The overridden hooks give the base class its filter, person list, extra columns and
 * formatter.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import lombok.SneakyThrows;
import one.util.streamex.StreamEx;

// Destille-Export

public class DestilleExporter2 extends AbstractRawDataExport {
    private static final Logger LOG = Logger.getLogger(DestilleExporter2.class.getName());

    /**
     * Read once when the class loads: output is encrypted unless SwingHelpers.getSuppressDialogs()
     * returned true at that moment, so changing that setting later does not change this flag.
     */
    private static final boolean encrypted = !SwingHelpers.getSuppressDialogs();

    /**
     * Any other value makes exportFiles throw a DataException before a file is opened.
     */
    private int mode; // 0 fuer einzelne Veranstaltung, 1 fuer mehrere Veranstaltungen einzeln, 2 fuer mehrere Veranstaltungen gemeinsam

    /**
     * FileOutputStream creates or overwrites this path, and exportFiles deletes it again when
     * writing fails with an I/O, security or answer range error.
     */
    private String filePath;

    /**
     * When null, metadata reports no comparison value and the mittelwerte.csv and vergleich.csv
     * entries are left out; exportFiles sets it to null whenever several courses share one
     * question set.
     */
    private EventScope comparisonValue;
    /**
     * Used as the metadata name only by writeSummary, and only when nameOverride is null; mode 0
     * sets it to null.
     */
    private String courseName;
    /**
     * When set, it narrows vote counts, filters and person lists to this teacher; see listPersons
     * and isSplitByPerson.
     */
    private Person selectedTeacher;

    /**
     * Each override, when non-null, replaces the course-derived value in metadaten.txt;
     * writeSummary prints the number and lecturer lines only if their override is set.
     */
    @SuppressWarnings("CanBeFinal")
    private String nameOverride;
    @SuppressWarnings("CanBeFinal")
    private String numberOverride;
    @SuppressWarnings("CanBeFinal")
    private String lecturerOverride;

    /**
     * Passed to QuestionExportFilter as its parent filter, which must accept a question before any
     * other check runs.
     */
    private QuestionRule questionFilter;

    /**
     * Controls free text questions in QuestionExportFilter; the default keeps them all out.
     */
    private PublicExportMode publicExportMode = PublicExportMode.DONT_EXPORT;

    /**
     * The same instance is reused for every teacher and question in writeCorrelations.
     */
    private MannWhitneyTest correlationCalculator = new MannWhitneyTest();

    /**
     * Passed as allowedGroups; a null list lets questions of any catalog through.
     */
    private List<FragenkatalogQuestionCatalog> groups;

    /**
     * Builds the filter for one course, or for the shared question set when wv is null. In mode 0
     * only catalogs aimed at lecturers are accepted, and null is passed as the result exclusions.
     */
    protected QuestionRule createFilter(Course wv) {
        return new QuestionExportFilter(mode == 0, selectedTeacher, wv, questionFilter, null, groups, publicExportMode);
    }

    @Override
    protected TextFormatter createPrimaryFormatter() {
        return new PlainCsvEscaper();
    }

    @Override
    protected boolean usesDotDecimal() {
        return true;
    }

    @Override
    protected AuditEventType getExportType() {
        return AuditEventType.DATEN_DESTILLE;
    }

    @Override
    protected boolean isFlagM() {
        return true;
    }

    /**
     * Forces UTF-8 whatever charset was configured, matching the UTF-8 writer that exportFiles
     * wraps around the zip stream.
     */
    @Override
    protected void ensureCharset() {
        charset = StandardCharsets.UTF_8;
    }

    @Override
    @SneakyThrows
    void exportFiles() {
        if (courses.isEmpty())
            throw new DetailedException("Alle Veranstaltungen wurden ausgefiltert.");
        Course detailedCourse = null;
        CsvResultWriter exporter = new CsvResultWriter(valueSeparator, charset, lineSeparator);
        List<QuestionItem2> rows;
        switch (mode) {
            case 0:
                Course course = courses.get(0);
                detailedCourse = course;
                int count;
                if (selectedTeacher != null) {
                    count = voteCountProvider.countPersonVotes(course, selectedTeacher, true);
                } else {
                    count = voteCountProvider.countCourseVotes(course);
                }
                if (count == 0)
                    throw new DetailedException("Keine Bewertungen vorhanden.");
                // courseName is not read later in this mode because detailedCourse is set, so
                // writeMeanSummary names the course itself.
                rows = buildRows(course);
                courseName = null;
                break;
            case 1:
                // With one course, mode 1 still writes the detailed summary, but buildRows reads
                // course.getData() because mode is not 0.
                if (courses.size() == 1) {
                    course = courses.get(0);
                    detailedCourse = course;
                    if (voteCountProvider.countCourseVotes(course) == 0)
                        throw new DetailedException("Keine Bewertungen vorhanden.");
                    rows = buildRows(course);
                } else {
                    // Several courses get the question set shared by all of them, built with a
                    // course-less filter; clearing comparisonValue keeps the per-course comparison
                    // entries out.
                    comparisonValue = null;
                    rows = buildQuestions(groups, courses, createFilter((Course) null));
                }
                break;
            case 2:
                comparisonValue = null;
                rows = buildQuestions(groups, courses, createFilter((Course) null));
                break;
            default:
                throw new DataException("unknown mode " + mode);
        }

        // Only the three failures caught below delete the partial file, and they are rethrown only
        // after the streams have closed. Any other runtime exception leaves the file in place.
        DataException exception = null;
        try (FileOutputStream stream = new FileOutputStream(filePath)) {
            OutputStream out;
            // The cipher stream sits between the zip and the file, so the whole archive is
            // encrypted, not single entries.
            if (encrypted) {
                Cipher cipher = DesCipher.getEncryptCipher();
                out = new CipherOutputStream(stream, cipher);
            } else {
                out = stream;
                LOG.log(Level.INFO, "Writing Destille file to " + filePath);
            }
            try (ZipOutputStream zipFile = new ZipOutputStream(out)) {
                // One writer is shared by all entries. Each entry must be flushed before
                // putNextEntry, because that call closes the current entry and any buffered text
                // would otherwise land in the next one.
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(zipFile, StandardCharsets.UTF_8));

                fireProgress(1, "Daten-Destille-Datei exportieren", "Datei öffnen");
                questionnaireLayout = false;
                List<ExportColumn> columns = buildColumns(rows, false, true, null);

                zipFile.putNextEntry(new ZipEntry("definitionen.txt"));
                writeLines(columns, writer);
                writer.flush();

                fireProgress(7, "Daten-Destille-Datei exportieren", "Veranstaltungsdaten");
                zipFile.putNextEntry(new ZipEntry("daten.csv"));
                // The same table and counter map are passed for every course, so daten.csv holds
                // all courses together and metadaten.txt reports the counts gathered over them.
                RowTable result = buildRow(columns);
                CounterMap responseCountMode = new CounterMap();
                // Raw data progress runs from 8 to 70 on the progress scale; the later slices take
                // 71 to 84 and 85 to 96.
                ProgressSlice rawDataProgress = new ProgressSlice(this, 8, 70);
                for (int i = 0; i < courses.size(); i++) {
                    exportRawData(columns, result, courses.get(i), responseCountMode, selectedTeacher, rawDataProgress);
                }
                // this is passed as the progress reporter, so writing can be cancelled between
                // rows.
                exporter.writeLines(writer, result, this);
                writer.flush();

                zipFile.putNextEntry(new ZipEntry("metadaten.txt"));
                // A single detailed course gets its name, number and lecturer from the course;
                // otherwise the generic summary is written.
                if (detailedCourse != null)
                    writeMeanSummary(writer, detailedCourse, responseCountMode);
                else
                    writeSummary(writer, responseCountMode);
                writer.flush();

                // Both comparison entries need one course to compare and a comparison scope.
                if (detailedCourse != null && comparisonValue != null) {
                    zipFile.putNextEntry(new ZipEntry("mittelwerte.csv"));

                    RowTable table = buildColumnRow(columns, null);
                    writeAverages(table, detailedCourse, new ProgressSlice(this, 71, 84));
                    exporter.writeLines(writer, table, this);
                    writer.flush();

                    zipFile.putNextEntry(new ZipEntry("vergleich.csv"));
                    // Only rows without options are compared; writeCorrelations also skips rows
                    // whose type is not QUESTION.
                    writeCorrelations(StreamEx.of(rows).filter(row -> !row.hasOptions()).toList(), detailedCourse, writer, 85, 96);
                    writer.flush();
                }

                zipFile.putNextEntry(new ZipEntry("version.txt"));
                writer.println(6);
                writer.flush();

                fireProgress(99, "Daten-Destille-Datei exportieren", "Datei schließen");
                // Closing the writer also closes the zip, cipher and file streams, which finishes
                // the archive before the try-with-resources closes them again.
                writer.close();
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Problem occured while trying to output data", e);
            exception = new DataException("Konnte Daten nicht exportieren", e);
        } catch (GeneralSecurityException e) {
            LOG.log(Level.SEVERE, "Problem encrypting data", e);
            exception = new DataException("Konnte Daten nicht exportieren", e);
        } catch (AnswerRangeException rangeException) {
            exception = rangeException;
        }
        if (exception != null) {
            new File(filePath).delete();
            throw exception;
        }
    }

    /**
     * Never splits when mode 0 targets one teacher; otherwise it splits only courses in
     * ParallelModes iterate mode. Example: mode 2 with an iterate-mode course returns true.
     */
    @Override
    protected boolean isSplitByPerson(Course course) {
        return !(mode == 0 && selectedTeacher != null) && ParallelModes.isIterateMode(course);
    }

    /**
     * Writes one key and value line per item when no single detailed course exists. Colons are
     * removed from the names so that each line keeps one colon after its key. The three counts are
     * unboxed into int, so get must not return null for them.
     */
    private void writeSummary(PrintWriter writer, Map<ResponseCountType, Integer> statCounts) {
        int paperCount = statCounts.get(ResponseCountType.PAPER);
        int onlineCount = statCounts.get(ResponseCountType.ONLINE);
        int defaultCount = statCounts.get(ResponseCountType.PENDING);
        writer.println("Name: " + Stuff.normalize(Stuff.replace(nameOverride != null ? nameOverride : courseName, ":", "")));
        if (numberOverride != null)
            writer.println("Nummer: " + Stuff.normalize(Stuff.replace(numberOverride, ":", "")));
        if (lecturerOverride != null)
            writer.println("Dozent: " + Stuff.normalize(Stuff.replace(lecturerOverride, ":", "")));
        // The evaluation name is taken from the first course only.
        writer.println("Evaluation: " + courses.get(0).getEvaluation().getName());
        writer.println("VACount: " + courses.size());
        writer.println("Online: " + onlineCount);
        writer.println("Paper: " + paperCount);
        writer.println("Pending: " + defaultCount);
    }

    /**
     * Writes one line per lecturer and question. Each line holds the median rank, quartile ranks,
     * mean and standard deviation of the comparison distribution over the question's integer
     * values, plus the MannWhitneyTest result for the lecturer's own votes against it. Values
     * follow the header's column order, and the p-value column receives result.getStatistic().
     */
    private void writeCorrelations(List<QuestionItem2> questions, Course course, PrintWriter writer, int startProgress, int endProgress) {
        writer.println("vlid" + valueSeparator + "personid" + valueSeparator + "frageid" + valueSeparator + "refMed" + valueSeparator + "refQ1" + valueSeparator + "refQ3" + valueSeparator + "p-value" + valueSeparator + "exact" + valueSeparator + "refMW" + valueSeparator + "refStdDev");
        List<Person> teachers = listPersons(course);
        int total = teachers.size() * questions.size();
        for (int j = 0; j < teachers.size(); j++) {
            Person each = teachers.get(j);

            for (int i = 0; i < questions.size(); i++) {
                // Cancellation is checked before every question, including the ones skipped below.
                checkCanceled();
                QuestionItem2 row = questions.get(i);
                if (row.getType() != RowType.QUESTION)
                    continue;
                Frage question = row.question();
                Vector<Integer> myAnswers = voteCountProvider.votesFor(course, each, question.getValues(Language.CANONICAL_LANGUAGE), question);

                // The comparison votes come from getComparisonVotes with comparisonValue and a
                // one-element list holding this course; both vectors use the canonical-language
                // values.
                Vector<Integer> vergleichsAnswer = voteCountProvider.getComparisonVotes(course, question, question.getValues(Language.CANONICAL_LANGUAGE), comparisonValue, Collections.singletonList(course));
                List<Integer> keys = question.getIntValues();
                double med = StatisticsKt.weightedMedianRank(keys, vergleichsAnswer);
                double q1 = StatisticsKt.weightedLowerQuartileRank(keys, vergleichsAnswer);
                double q3 = StatisticsKt.weightedUpperQuartileRank(keys, vergleichsAnswer);
                double mean = StatisticsKt.weightedMean(keys, vergleichsAnswer);
                double dev = StatisticsKt.weightedStdDev(keys, vergleichsAnswer);
                PValue result = correlationCalculator.testSignificance(keys, myAnswers, vergleichsAnswer);
                // Doubles go through Stuff.formatDouble, and exact is printed as true or false.
                String line = course.getIdChecked() + valueSeparator + each.getId() + valueSeparator + question.getRecordId() + valueSeparator + Stuff.formatDouble(med) + valueSeparator + Stuff.formatDouble(q1) + valueSeparator + Stuff.formatDouble(q3) + valueSeparator + Stuff.formatDouble(result.getStatistic()) + valueSeparator + result.isExact() + valueSeparator + Stuff.formatDouble(mean) + valueSeparator + Stuff.formatDouble(dev);
                writer.println(line);
                fireProgress((j + 1) * (i + 1), total, startProgress, endProgress, "Exportiere Vergleichswerte", "Exportiere Vergleichswerte");
            }
        }
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    /**
     * With a selected teacher, returns that teacher first and adds the course lecturer only in
     * iterate mode when the two differ. Example: teacher A and lecturer B in iterate mode give [A,
     * B], otherwise [A]. Without a selection, returns all lecturers of the course.
     */
    @Override
    protected List<Person> listPersons(Course course) {
        Vector<Person> teachers = new Vector<>();
        if (selectedTeacher != null) {
            teachers.add(selectedTeacher);
            if (ParallelModes.isIterateMode(course) && !course.getLecturer().equals(selectedTeacher))
                teachers.add(course.getLecturer());
        } else {
            teachers.addAll(course.getAllLecturers());
        }
        return teachers;
    }

    /**
     * Writes the metadata for a single course; overrides win over course values. Without
     * lecturerOverride, the first entry of listPersons is shown, which is the selected teacher
     * when one is set, so that list must not be empty. Only the name is normalized, and Dozent-ID
     * always comes from course.getLecturer().
     */
    private void writeMeanSummary(PrintWriter writer, Course course, Map<ResponseCountType, Integer> statCounts) {
        int paperCount = statCounts.get(ResponseCountType.PAPER);
        int onlineCount = statCounts.get(ResponseCountType.ONLINE);
        int defaultCount = statCounts.get(ResponseCountType.PENDING);
        writer.println("Name: " + Stuff.normalize(Stuff.replace(nameOverride != null ? nameOverride : course.getName15(), ":", "")));
        writer.println("Nummer: " + Stuff.replace(numberOverride != null ? numberOverride : course.getKvvId(), ":", ""));
        writer.println("Dozent: " + Stuff.replace(lecturerOverride != null ? lecturerOverride : listPersons(course).get(0).getDisplayName(), ":", ""));
        writer.println("Dozent-ID: " + course.getLecturer().getId());
        if (comparisonValue != null) {
            writer.println("Vergleichswert: " + comparisonValue.getDescription());
        } else {
            writer.println("Vergleichswert: Keine");
        }
        writer.println("Typ: zz");
        writer.println("Online: " + onlineCount);
        writer.println("Paper: " + paperCount);
        writer.println("Pending: " + defaultCount);
    }

    /**
     * In mode 0 without a teacher, the questionnaire is built from all groups of the course; in
     * every other case it comes from course.getData(). The result is the first page items under
     * createFilter(course).
     */
    protected List<QuestionItem2> buildRows(Course course) {
        QuestionnaireModel printTable;
        if (mode == 0 && selectedTeacher == null) {
            printTable = new QuestionnaireModel(course.getAllGroups(), createFilter(course), Language.CANONICAL_LANGUAGE);
        } else {
            printTable = new QuestionnaireModel(course.getData(), createFilter(course), Language.CANONICAL_LANGUAGE);
        }
        return printTable.getFirstPageItems();
    }

    /**
     * Adds a column only for course attributes that differ among the exported courses. Example:
     * three courses with categories X, X, Y leave categoryCount at {X} after two courses and {X,
     * Y} after the third, so the category column is added. Extension columns are always appended
     * last.
     */
    @Override
    protected void addColumnsExtra(List<ExportColumn> columns) {
        TextFormatter transcriptionFacade = getPrimaryFormatter();
        if (courses.size() > 1) {
            Set<Object> categoryCount = new HashSet<>();
            Set<Object> typeCount = new HashSet<>();
            Set<Degree> degrees = new HashSet<>();
            SortedSet<Language> languageCount = new TreeSet<>();
            // Free attributes are numbered from 1, so attribute i uses set i - 1; inactive
            // attributes keep an empty set and never get a column.
            int permutationCountMax = Initializer.countRowsD();
            List<Set<String>> permutationCount = new ArrayList<>(permutationCountMax);
            for (int i = 1; i <= permutationCountMax; i++) {
                permutationCount.add(new HashSet<>());
            }
            // each set is only filled until it shows two different values
            for (Course course : courses) {
                // complete stays true only when every set already holds two values, which ends the
                // scan early.
                boolean complete = true;
                if (categoryCount.size() < 2) {
                    complete = false;
                    categoryCount.add(course.getCategory());
                }
                if (typeCount.size() < 2) {
                    complete = false;
                    typeCount.add(course.getType());
                }
                if (degrees.size() < 2) {
                    complete = false;
                    degrees.addAll(course.getStudyPrograms());
                }
                if (languageCount.size() < 2) {
                    complete = false;
                    languageCount.addAll(course.getLanguagesInGroups());
                }
                for (int i = 1; i <= permutationCountMax; i++) {
                    if (Initializer.isActiveItem(i)) {
                        Set<String> values = permutationCount.get(i - 1);
                        if (values.size() < 2) {
                            complete = false;
                            values.add(Stuff.valueOrDefault(course.getFreeAttribute(i), "<leer>"));
                        }
                    }
                }
                if (complete)
                    break;
            }
            if (categoryCount.size() > 1)
                columns.add(new SingleChoiceColumn(transcriptionFacade, courses, "", ""));
            if (typeCount.size() > 1)
                columns.add(new CourseListItem(transcriptionFacade, courses));
            // Languages are numbered from 1 in the TreeSet's sorted order.
            if (languageCount.size() > 1) {
                int index = 1;
                for (Language language : languageCount) {
                    columns.add(new LanguageChoiceQuestion(transcriptionFacade, language, index++));
                }
            }
            for (int i = 1; i <= permutationCountMax; i++) {
                if (permutationCount.get(i - 1).size() > 1)
                    columns.add(new ColumnChoiceItem(transcriptionFacade, courses, i, false, false));
            }
            // Degree columns also need the STUDIENGAENGE feature.
            if (degrees.size() > 1 && Initializer.isFeatureAllowed(Feature.STUDIENGAENGE))
                columns.addAll(createRawIdTable());
        } else if (courses.size() == 1) {
            List<Language> languages = courses.get(0).getLanguagesInGroups();
            if (languages.size() > 1) {
                int index = 1;
                for (Language language : languages) {
                    columns.add(new LanguageChoiceQuestion(transcriptionFacade, language, index++));
                }
            }
        }
        Initializer.getExtensions().addExtensionColumns(courses, columns, getPrimaryFormatter());
    }

    /**
     * Always returns false; the list is not inspected.
     */
    protected boolean requiresGrouping(List<Course> ves) {
        return false;
    }

    /**
     * Returns the field itself, not a copy.
     */
    @Override
    List<Course> getCourses() {
        return courses;
    }

    /**
     * If no course has more than one study program, a single DegreeListItem column covers all
     * degrees. Otherwise each degree gets its own DegreeChoiceItem, numbered from 1 in HashSet
     * iteration order, which is not sorted. Example: courses with {A} and {B} give one column; {A,
     * B} and {C} give three.
     */
    private List<ExportColumn> createRawIdTable() {
        HashSet<Degree> degrees = new HashSet<>();
        boolean multiStu = false;
        for (Course course : this.courses) {
            multiStu |= course.getStudyPrograms().size() > 1;
            degrees.addAll(course.getStudyPrograms());
        }
        if (!multiStu) {
            return List.of(new DegreeListItem(getPrimaryFormatter(), degrees));
        } else {
            List<ExportColumn> columns = new ArrayList<>(degrees.size());
            int i = 1;
            for (Degree degree : degrees) {
                columns.add(new DegreeChoiceItem(getPrimaryFormatter(), degree, i++));
            }
            return columns;
        }
    }
}
