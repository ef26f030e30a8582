/*
 * Drives creation of result documents for one course. execute walks each requested ReportType,
 * splits the 0-100 progress range evenly between them, and generates output per lecturer or per
 * tutor depending on the section the type creates. Each addressee either gets a string result
 * stored in generatedResults or a file written by the subclass through writeResult, and only file
 * output makes the run count toward the audit log entry. initialize must run before execute
 * because the course, languages and language it sets are read throughout. Subclasses walk
 * questionnaire rows through generateWithCreators and generateRows, which hand each row to
 * handleQuestion.
 */
package SourceFile;

import de.talvano.common.Language;

import java.io.File;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Abstrakte Oberklasse für die Erzeugung von Ergebnisdokumenten
 */
public abstract class ExportBase extends ActionTask {
    private static final Logger LOGGER = Logger.getLogger(ExportBase.class.getName());

    protected Course evaluation;

    /**
     * Passed to chooseLanguage together with each addressee.
     */
    protected boolean hideNames;

    private HashMap<ReportType, File> outputFiles;
    private HashMap<ReportType, FileNameBuilder> fileNameBuilders;
    private List<ReportType> resultDocuments;

    /**
     * Section role of the document being generated, replaced for each ReportType in execute.
     */
    protected TeachingRole targetType;

    private Person addressee;

    protected OutputStream outputStream;

    /**
     * Holds, per addressee, the string result of each ReportType. The tutor branch stores under a
     * null key when the course has no tutors.
     */
    private Map<Person, Map<ReportType, String>> generatedResults = new HashMap<>();

    protected Language language;

    private boolean printMode;

    /**
     * Progress sub-range of the addressee currently being generated, set by generateDocument and
     * read by reportProgress.
     */
    private int percentStart;

    private int percentEnd;

    protected boolean skipFiles;

    private boolean singleAddressee;

    /**
     * Languages used by the course's groups; initialize ensures the list is never empty.
     */
    protected List<Language> languages;
    private TextStore settings;

    protected List<ResultFilter> creators;
    protected BaseEvalData dataSource;

    /**
     * Optional per-type progress arrays handed to ReportType.formatValue; null until set.
     */
    private Map<ReportType, int[]> progressRanges;

    public void setProgressRanges(Map<ReportType, int[]> progressRanges) {
        this.progressRanges = progressRanges;
    }

    public final void setAddressee(Person lecturer) {
        this.addressee = lecturer;
    }

    /**
     * Setzt Hashmap von Documentsections zu ausgabepfaden
     *
     * @param outputFiles Hashmap von DocumentSections zu OutputFiles
     */
    public final void setOutputFiles(HashMap<ReportType, File> outputFiles) {
        this.outputFiles = outputFiles;
        // Clearing the stream lets generateFile compute file paths again, since it skips paths
        // while a stream is set.
        outputStream = null;
    }

    /**
     * Setzt Hashmap von ReportTypes zu FileNameBuilder
     *
     * @param fileNameBuilders Hashmap von ReportTypes zu FileNameBuilder
     */
    public final void setFileNameBuilders(HashMap<ReportType, FileNameBuilder> fileNameBuilders) {
        this.fileNameBuilders = fileNameBuilders;
    }

    /**
     * Gruppendaten zuweisen
     *
     * @param eval      Objekt, welches die Daten enthält
     * @param language  Sprache der Texte
     * @param hideNames Lehrende im Text verbergen
     */
    public final void initialize(Course eval, Language language, boolean hideNames) {
        this.evaluation = eval;
        this.hideNames = hideNames;
        this.languages = eval.getLanguagesInGroups();
        if (this.languages.isEmpty()) {
            // A course with no group languages falls back to the canonical language, so
            // per-language choices always have a candidate.
            this.languages = Collections.singletonList(Language.CANONICAL_LANGUAGE);
        }
        this.language = language;
    }

    public final void setResultDocuments(List<ReportType> resultDocuments) {
        this.resultDocuments = resultDocuments;
    }

    public final void setLanguage(Language language) {
        this.language = language;
    }

    public void setSettings(TextStore settings) {
        this.settings = settings;
    }

    @Override
    public final String getName() {
        return "Ergebnisdokument erzeugen";
    }

    @Override
    public final DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    @Override
    public final void execute() {
        // Results from an earlier run are discarded, so getGeneratedResults reflects only this
        // call.
        generatedResults.clear();
        ResultCache.clearCache();

        // Start time is taken only when FINE logging is on, matching the duration log at the end.
        long startTime = 0;
        if (LOGGER.isLoggable(Level.FINE)) {
            startTime = System.currentTimeMillis();
        }

        int size = this.resultDocuments.size();

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "execute started. handling " + size + " ResultDocuments.");
        }

        boolean toLog = false;
        for (int i = 0; i < size; i++) {
            ReportType doc = resultDocuments.get(i);
            // targetType is shared state that generateDocument and generateWithCreators read, so
            // it must be set before the document is generated.
            targetType = doc.createSection();
            doc.setEnabled(printMode);

            // Example: 3 documents give the ranges 0-33, 33-66 and 66-100.
            int percStart = (int) (i * 100.0 / size);
            int percEnd = (int) ((i + 1) * 100.0 / size);

            // Any document that wrote a file makes the audit entry due.
            toLog |= generateDocument(doc, percStart, percEnd);
        }
        // The audit message lists the short titles of all requested types, joined by commas, not
        // just the ones that produced files.
        if (toLog && AuditLog.isLogged(AuditEventType.GENERATE_RESULT_DOC)) {
            StringBuilder sb = new StringBuilder();
            for (ReportType type : resultDocuments) {
                if (!sb.isEmpty()) {
                    sb.append(", ");
                }
                sb.append(type.shortTitle());
            }
            String msg = AuditLog.describeAnswer(evaluation) + sb + " - " + getFileExtension() + " - " + evaluation.countAll() + " Bewertungen";
            AuditLog.logEvent(AuditEventType.GENERATE_RESULT_DOC, msg);
        }

        if (LOGGER.isLoggable(Level.FINE)) {
            long endTime = System.currentTimeMillis();

            LOGGER.log(Level.FINE, "DAUER: " + (endTime - startTime));
        }
        // The cache is cleared again after its stats are logged, so cached results do not outlive
        // this run.
        ResultCache.logStats();
        ResultCache.clearCache();
    }

    public Timestamp getTimestamp() {
        return evaluation.getTimestamp(DataSourceType.NORMAL);
    }

    private boolean generateDocument(ReportType doc, int percStart, int percEnd) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "starting Doc " + doc.shortTitle() + "; addressee=" + targetType.getLabel() + "; perc:" + percStart + "->" + percEnd);
        }
        // With an explicit addressee, only that lecturer is generated, and nothing at all if they
        // do not belong to the course. Otherwise all lecturers are generated when the type is
        // active or parallel mode is on, and only the main lecturer in all other cases.
        if (targetType == TeachingRole.DOZENT) {
            List<Person> targets;
            if (this.addressee != null) {
                if (!this.evaluation.getAllLecturers().contains(this.addressee)) {
                    return false;
                }
                targets = List.of(this.addressee);
            } else {
                if (doc.isActive() || ParallelModes.isParallelActive(evaluation)) {
                    targets = this.evaluation.getAllLecturers();
                } else {
                    targets = List.of(evaluation.getLecturer());
                }
            }

            int size = targets.size();

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "handling " + size + " Lehrende: " + targets);
            }
            boolean toLog = false;
            for (int i = 0; i < size; i++) {
                Person dozent = targets.get(i);

                // Each addressee gets an equal slice of the document's range. Example: range 0-50
                // with 3 lecturers gives 0-16, 16-33 and 33-50.
                this.percentStart = percStart + (i * (percEnd - percStart) / size);
                this.percentEnd = percStart + ((i + 1) * (percEnd - percStart) / size);

                // A non-null string from formatValue replaces file output for this lecturer; null
                // means the subclass must write a file.
                String result = doc.formatValue(evaluation, dozent, getProgressRange(doc), doc.getContext());

                if (result != null) {
                    storeResult(doc, dozent, result);
                } else {
                    generateFile(doc, dozent, doc.chooseLanguage(dozent, hideNames, languages, language, getSettings()));
                    toLog = true;
                }

            }
            return toLog;

        } else if (targetType == TeachingRole.TUTOR) {
            List<Person> tutoren = this.evaluation.getAdditionalLecturers();
            if (this.addressee != null && this.singleAddressee) {

                if (!tutoren.contains(this.addressee)) {
                    return false;
                }
                tutoren = List.of(this.addressee);
            }

            int size = tutoren.size();

            // With no tutors, a placeholder message is stored under a null person and no file is
            // written.
            if (size == 0) {
                storeResult(doc, null, "Keine Übungsgruppenleitenden vorhanden");
                return false;
            }
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "handling " + size + " Tutors: " + tutoren);
            }
            boolean toLog = false;
            for (int i = 0; i < size; i++) {
                Person tutor = tutoren.get(i);

                this.percentStart = percStart + (i * (percEnd - percStart) / size);
                this.percentEnd = percStart + ((i + 1) * (percEnd - percStart) / size);

                String result = doc.formatValue(evaluation, tutor, getProgressRange(doc), doc.getContext());
                if (result != null) {
                    storeResult(doc, tutor, result);
                } else {
                    generateFile(doc, tutor, doc.chooseLanguage(tutor, hideNames, languages, language, getSettings()));
                    toLog = true;
                }
            }
            return toLog;
        } else {
            // Only lecturer and tutor sections are supported.
            throw new IllegalArgumentException("unknown TargetType");
        }
    }

    /**
     * Returns null when no ranges were set or the type has none.
     */
    private int[] getProgressRange(ReportType doc) {
        if (progressRanges == null) {
            return null;
        }
        return progressRanges.get(doc);
    }

    /**
     * Falls back to the course's evaluation settings when none were set explicitly.
     */
    protected TextStore getSettings() {
        if (this.settings == null) {
            return this.evaluation.getEvaluation();
        }
        return this.settings;
    }

    private void generateFile(ReportType doc, Person dozent, Language language) {
        String pathname = null;

        // With a stream or skipFiles set, the path stays null and writeResult receives no file
        // name. Otherwise the path is the builder's result under the type's output directory, plus
        // a dot and getFileExtension.
        if (outputStream == null && !skipFiles) {
            FileNameBuilder fileNameBuilder = fileNameBuilders.get(doc);
            File parentOutputFile = this.outputFiles.get(doc);
            File outputFile = new File(parentOutputFile, fileNameBuilder.buildPathForResult(evaluation, dozent, language, parentOutputFile) + "." + getFileExtension());

            pathname = outputFile.getAbsolutePath();

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "created filename: " + pathname);
            }
        }

        writeResult(doc, dozent, pathname, doc.chooseLanguage(dozent, hideNames, languages, language, getSettings()));
    }

    protected abstract void writeResult(ReportType doc, Person dozent, String fileName, @NonNls Language language);

    /**
     * Creates the per-person map on first use; a second result for the same person and type
     * overwrites the first.
     */
    protected final void storeResult(ReportType doc, Person dozent, String content) {
        generatedResults.computeIfAbsent(dozent, person -> new HashMap<>()).put(doc, content);
    }

    /**
     * Returns null when the type has no output directory; otherwise it returns the builder's
     * looked-up path with the file extension appended.
     */
    public final String getFileName(ReportType doc, Person dozent) {
        if (outputFiles.get(doc) == null) {
            return null;
        } else {
            FileNameBuilder fileNameBuilder = fileNameBuilders.get(doc);
            String file = fileNameBuilder.lookupPath(evaluation, dozent);
            return file + "." + getFileExtension();
        }
    }

    public abstract String getFileExtension();

    /**
     * Event für Fortschrittsbalken auslösen
     */
    protected final void reportProgress(int i, int size, int subStart, int subEnd, String s, String questionName, String pref) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append(pref).append(" - ");

        // The label is the prefix, then the sub-heading and the question text shortened to 20
        // characters each, or the question alone to 40 when there is no sub-heading.
        if (s != null) {
            sb2.append(abbreviate(s, 20));
        }
        if (questionName != null) {
            sb2.append(abbreviate(MarkupFormatter.stripAllMarkup(questionName), s != null ? 20 : 40));
            if (s != null) {
                sb2.append(" - ");
            }
        }
        // i/size places the step within subStart..subEnd, read as percent of the addressee's
        // share, which is then scaled into percentStart..percentEnd. Example: percentStart 20,
        // percentEnd 40, subStart 0, subEnd 100 and i 5 of 10 give 20 + 20*50/100 = 30.
        int actSize = percentEnd - percentStart;

        fireProgress(percentStart + (actSize * ((int) (((double) i / (double) size) * (subEnd - subStart) + subStart)) / 100), "Generiere Ergebnis", sb2.toString());


    }

    /**
     * Strings shorter than maxLen are returned unchanged. Longer ones keep maxLen-3 characters
     * plus an ellipsis, so the result is exactly maxLen long; for maxLen 20 that keeps 17
     * characters.
     */
    private static String abbreviate(String s, final int maxLen) {
        if (s.length() < maxLen) {
            return s;
        }
        return s.substring(0, maxLen - 3) + "...";

    }

    public final Map<Person, Map<ReportType, String>> getGeneratedResults() {
        return generatedResults;
    }

    public void setCreators(List<ResultFilter> creators) {
        this.creators = creators;
    }

    public void setPrintMode(boolean printMode) {
        this.printMode = printMode;
    }

    /**
     * Each creator gets an equal share of 0-100. Example: 4 creators give 0-25, 25-50, 50-75 and
     * 75-100.
     */
    protected final boolean generateWithCreators(ReportSection[] creators, String titleExtension, Person addressee) throws DataException2 {
        boolean toLog = false;
        for (int i = 0; i < creators.length; i++) {
            ReportSection creator = creators[i];
            int percStart = (int) ((i / (double) creators.length) * 100);
            int percEnd = (int) (((i + 1) / (double) creators.length) * 100);

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "starting creator #" + i + ": " + creator.getClass().getName() + " " + percStart + "->" + percEnd);
            }

            // A paged creator in a lecturer document runs once for each tutor, splitting the
            // creator's share among them. With no tutors it does not run at all.
            if (targetType == TeachingRole.DOZENT && creator.isPaged()) {
                // special case, tutausw within dozentausw
                List<Person> tutoren = evaluation.getAdditionalLecturers();
                int size = tutoren.size();
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "special case. tutausw for Doz. " + size + " Tuts: " + tutoren);
                }
                for (int j = 0; j < size; j++) {
                    Person person = tutoren.get(j);
                    int subStart = percStart + (j * (percEnd - percStart) / size);
                    int subEnd = percStart + ((j + 1) * (percEnd - percStart) / size);
                    toLog |= generateForAddressee(creator, person, subStart, subEnd, titleExtension, language);
                }

            } else if (targetType == TeachingRole.DOZENT) {
                Person dozent;
                // In parallel mode the given addressee is the lecturer; otherwise the course's
                // main lecturer is used regardless of the argument.
                if (ParallelModes.isParallelActive(evaluation)) {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "targettype dozent, parallelva, using addressee " + addressee);
                    }
                    dozent = addressee;
                } else {
                    dozent = evaluation.getLecturer();
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "targettype dozent, not parallel, using dozent " + dozent);
                    }
                }
                toLog |= generateForAddressee(creator, dozent, percStart, percEnd, titleExtension, language);
            } else {
                toLog |= generateForAddressee(creator, addressee, percStart, percEnd, titleExtension, language);
            }
        }
        return toLog;
    }

    protected boolean generateForAddressee(ReportSection creator, Person addressee, int percentStart, int percentEnd, String titleExtension, Language lang) throws DataException2 {

        // The creator is prepared for this addressee and language before its summary is requested
        // for the model.
        prepareCreator(creator, evaluation, addressee, lang);

        // A participant is looked up only when the evaluation has participants and the course has
        // an online group; otherwise null is passed.
        Participant part = evaluation.getEvaluation().hasParticipants()
                && evaluation.hasAnyOnlineGroup() ? Participant.getByProjectKey(evaluation.getEvaluation()) : null;

        QuestionnaireModel layout = new QuestionnaireModel(evaluation.getData(), part, null, creator.createSummary(evaluation), lang);

        return generateRows(creator, percentStart, percentEnd, titleExtension, lang, layout);
    }

    protected boolean generateRows(ReportSection creator, int percentStart, int percentEnd, String titleExtension, Language lang, QuestionnaireModel layout) throws DataException2 {
        List<QuestionItem2> rows = layout.getFirstPageItems();

        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "Number of rows:" + rows.size());
        }

        int size = rows.size();

        int i = 0;
        // The latest sub-heading seen is carried into the progress label of the rows that follow
        // it.
        String subHeadline = null;
        boolean success = false;
        // Example: range 20-60 gives (int)(40 * 0.8) = 32, which is handed to finishCreator
        // together with percentEnd.
        int startFinish = (int) ((percentEnd - percentStart) * .8);
        for (int q = 0; q < rows.size(); q++) {
            QuestionItem2 qli = rows.get(q);
            // The following row, or null for the last one, is passed so handleQuestion can look
            // ahead.
            QuestionItem2 next = null;
            if (q < rows.size() - 1) {
                next = rows.get(q + 1);
            }
            i++;
            if (qli.getType() == RowType.SUB_HEADING) {
                subHeadline = qli.getText();

            }
            reportProgress(i, size, percentStart, percentEnd, subHeadline, qli.getText(), titleExtension);

            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "calling handleQ: " + qli);
            }
            Boolean result = handleQuestion(creator, qli, next);

            // A null result from handleQuestion leaves success unchanged, and a single true makes
            // the whole pass count as successful.
            if (result != null) {
                success |= result;
            }

        }
        finishCreator(creator, lang, startFinish, percentEnd);
        return success;
    }

    /**
     * Called once per first-page row, in order, with the next row or null.
     */
    protected abstract Boolean handleQuestion(ReportSection creator, QuestionItem2 qli, QuestionItem2 next) throws DataException2;

    protected abstract void prepareCreator(ReportSection creator, Course evaluation, Person addressee, Language lang);

    /**
     * Called once after all rows have been handled.
     */
    protected abstract void finishCreator(ReportSection creator, Language language, int percentStart, int percentEnd);


}
