/*
 * Turns a list of courses into evaluation report files in one output format, optionally merging
 * them per person, per category, into one tutorial summary or into one file overall. `configure`
 * must run before `execute`, because it sets the selections, naming builders, flags and the
 * exporter that `execute` drives. `execute` prepares every report section, then passes each course
 * through the exporter, which writes files into the temp or output directory. It records the
 * produced file names per course and person, and fills per-person and per-category course lists.
 * Afterwards the merge steps read those collections and the names recorded by the
 * `FileNameBuilder`s, combine the temp files with PDF merging, and publish the files that exist on
 * disk as the task result.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Reusable task: every field filled during a run is cleared again at the start of `execute`, so
 * running it twice with the same configuration does not mix courses.
 */
public class EvaluationReportTask extends ActionTask {

    /**
     * Exporter for the chosen format; created in `configure` and reused for every course, with its
     * per-course state replaced by `initialize`.
     */
    private ExportBase generator;

    private TextStore context;

    /**
     * Courses to evaluate, in the order given to `configure`; this order drives progress reporting
     * and the order of entries in the per-person and per-category lists.
     */
    private List<Course> results;
    private Vector<Person> dozList = new Vector<>();
    /**
     * Maps each main lecturer to the courses in which `countResults(doz, true)` is positive;
     * filled only when per-lecturer folders are enabled.
     */
    private HashMap<Person, Vector<Course>> dozResults = new HashMap<>();
    /**
     * Course titles per lecturer, with the catalogue id appended when present, used for that
     * lecturer's cover sheet.
     */
    private HashMap<Person, Vector<String>> dozCoverNamen = new HashMap<>();
    private Vector<Person> tutList = new Vector<>();
    /**
     * Maps each additional lecturer to the courses in which `countResults(tut, false)` is
     * positive; merged into the same per-person file as lecturer documents.
     */
    private HashMap<Person, Vector<Course>> tutResults = new HashMap<>();
    private HashMap<Person, Vector<String>> tutCoverNamen = new HashMap<>();

    /**
     * Courses grouped by their category; only filled in category mode.
     */
    private Map<Category, List<Course>> categoryResults = new HashMap<>();
    private Map<Category, List<String>> categoryCoverNamen = new HashMap<>();

    private boolean withCoverSheet;
    /**
     * True when documents for one person are combined into a single file per person.
     */
    private boolean dozenmappen;
    /**
     * True when the profile section documents of all courses are combined into one summary file.
     */
    private boolean mergeTut;
    private boolean categoryMode;

    /**
     * When set, cover sheets and per-person file names use each recipient's own language instead
     * of `language`.
     */
    private boolean perRecipientLanguage;
    private Language language;
    private List<ReportType> selections;
    /**
     * Progress ranges per report type, passed to the exporter unchanged; `configure` never assigns
     * this field.
     */
    private Map<ReportType, int[]> pageRanges;
    private File outputDir;

    private BaseEvalData settings;

    /**
     * Name builders per report type; `execute` resets them and the merge steps look up the paths
     * they recorded while the exporter wrote files.
     */
    private HashMap<ReportType, FileNameBuilder> fileNameFactories;

    private FileNameProvider extraFiles;

    private FileNameBuilder dozNamer;

    private FileNameBuilder mergedNamer;

    private FileNameBuilder categoryNamer;

    /**
     * True when every produced file is written to the temp directory and merged into one file
     * named by `mergedNamer`.
     */
    private boolean mergeAll;

    private static final Logger LOGGER = Logger.getLogger(EvaluationReportTask.class.getName());
    private ResultFormat format;
    private FileNameBuilder tutMergedNamer;

    public EvaluationReportTask(TextStore wb) {
        super();
        context = wb;
    }

    @Override
    public void execute() throws DataException {

        dozList.clear();
        dozResults.clear();
        dozCoverNamen.clear();
        tutList.clear();
        tutResults.clear();
        tutCoverNamen.clear();
        renderedNames.clear();
        categoryResults.clear();
        categoryCoverNamen.clear();

        // Both caches are shared by every section's `prepare` call, so values computed for one
        // section are reused by the others.
        ComparisonCache comparisonCache = new ComparisonCache();
        PersonRankingCache preparationData = new PersonRankingCache();
        Vector<ReportSection> resultItems = new Vector<>();

        // Each selected report type can contribute several sections; all of them are prepared
        // before any course is rendered.
        for (ReportType doc : selections) {
            Collections.addAll(resultItems, doc.resolveItems(context, language, settings));
        }

        int max = resultItems.size();
        for (int i = 0; i < max; i++) {
            ReportSection ri = resultItems.elementAt(i);
            fireProgress(i, max, 0, 10, "Daten vorberechnen", "Daten vorberechnen");
            ri.prepare(comparisonCache, preparationData, results, generator, 0, 100);
        }

        // make sure we start fresh
        for (Map.Entry<ReportType, FileNameBuilder> name : fileNameFactories.entrySet()) {
            name.getValue().reset();
        }

        // Chooses the target directory for each report type: files that a later step merges go to
        // the temp directory, the rest go to `docDir`.
        HashMap<ReportType, File> outputFiles = new HashMap<>();
        File tempDir = TempFiles.getTempDir();
        File docDir;
        // With `mergeAll` even the directly delivered files are intermediate, so they go to the
        // temp directory and only the combined file reaches `outputDir`.
        if (mergeAll) {
            docDir = tempDir;
        } else {
            docDir = outputDir;
        }
        // documents that get merged afterwards are written to the temp directory
        for (ReportType item : selections) {
            File file;
            // The profile section goes to temp only when tutorial merging is on; any other type
            // goes to temp in per-person or category mode, because those modes merge it later.
            if ((mergeTut && item == LecturerProfileSection.getInstance()) || ((dozenmappen || categoryMode) && (item != LecturerProfileSection.getInstance()))) {
                file = tempDir;
            } else {
                file = docDir;
            }
            outputFiles.put(item, file);
        }

        generator.setOutputFiles(outputFiles);
        generator.setFileNameBuilders(fileNameFactories);
        generator.setResultDocuments(selections);
        generator.setCreators(filters);
        generator.setProgressRanges(pageRanges);

        // Cancellation is checked once per course, so a cancel request stops before the next
        // course starts and leaves earlier files in place.
        int maxVa = results.size();
        for (int i = 0; i < maxVa; i++) {
            checkCanceled("Abbruch der Ergebniserzeugung.");
            Course va = results.get(i);
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "starting with va " + va.getTitle());
            }
            fireProgress(i, maxVa, 11, 99, "Auswertungen generieren", va.getTitle());
            // With exactly one selected paged report type, the course's lecturer becomes the
            // addressee of the document.
            if (selections.size() == 1 && selections.get(0).isPaged()) {
                generator.setAddressee(va.getLecturer());
            }
            generator.initialize(va, language, perRecipientLanguage);
            generator.execute();
            Map<Person, Map<ReportType, String>> resultMap = generator.getGeneratedResults();

            // The exporter's result map is copied before it is cleared on the next line, because
            // the same map instance is reused for the next course.
            if (!resultMap.isEmpty()) {
                renderedNames.put(va, new HashMap<>(resultMap));
            }
            generator.getGeneratedResults().clear();

            // Grouping happens after rendering so that only courses that went through the exporter
            // join a person's merged file.
            if (dozenmappen) {

                addDozResult(va);
                addTutResult(va);

            }
            if (categoryMode) {
                addCategoryResult(va);
            }
        }

        // One progress event for all merge steps; they report no finer progress.
        if (dozenmappen || mergeTut || mergeAll || categoryMode) {
            fireProgress(99, "Dokumente zusammenführen", "Dokumente zusammenführen");
        }
        // Order matters: tutorial and category merges and per-person files read temp files first,
        // and `mergeAll` runs last so it can also collect their outputs.
        if (mergeTut) {
            mergeTutorialResults();
        }
        if (categoryMode && (!categoryResults.isEmpty())) {
            mergeCategoryResults(docDir, language);
        }

        if (dozenmappen && ((!dozResults.isEmpty()) || (!tutResults.isEmpty()))) {
            generateDocuments(docDir);
        }

        if (mergeAll) {
            mergeAllResults(tempDir.getAbsoluteFile());
        }
        // If the message builder yields a message from the recorded names, the task fails with it,
        // after all files have already been written and merged.
        String msg = ReportMessageBuilder.buildReport(renderedNames, OutputFormat.HTML, ReportType3.REPORT);
        if (msg != null) {
            throw new ExamDataException(msg);
        }

        // Only files that actually exist in `outputDir` are reported; with `mergeAll` this is just
        // the single combined file.
        List<String> filenames = collectOutputFiles(outputDir, false);
        setResultFiles(filenames.stream().map(ResultFile::new).toList());
    }

    /**
     * Gathers every per-type, per-person and per-category file from `docDir` (the temp directory
     * here) via `collectOutputFiles` with `all` set, and merges them, sorted by path, into one
     * summary file in `outputDir`.
     */
    private void mergeAllResults(File docDir) throws DataException {

        List<String> filenames = collectOutputFiles(docDir, true);

        // generate absolute pathes of all result file
        File[] resultFiles = new File[filenames.size()];
        int index = 0;
        for (String fn : filenames) {
            resultFiles[index++] = new File(fn);
        }
        // The summary name comes from `mergedNamer` for the current database and task language,
        // plus the format's extension, for example "….pdf".
        File complete = new File(outputDir, mergedNamer.buildSummaryPath(Application.getDatabase(), language, outputDir) + "." + format.getExtension());
        mergePdfs(resultFiles, complete);
    }

    /**
     * Builds one merged file per person from the lecturer-detail and tutor documents in the temp
     * directory, with an optional cover sheet listing that person's courses first.
     */
    private void generateDocuments(File docDir) throws DataException {

        // The person lists are filled from the map keys here, so their order follows `HashMap`
        // iteration, not course order.
        dozList.addAll(dozResults.keySet());
        tutList.addAll(tutResults.keySet());
        FileNameBuilder coverBuilder = null;

        if (withCoverSheet) {
            coverBuilder = new FileNameBuilder("TMP_Deckblatt_$$nachname$$_$$vorname$$", PathMode.PERSON);
        }

        // `fileNamesForMerge` is keyed by person only, so a person who is both main and additional
        // lecturer gets lecturer and tutor documents in one file, in the iteration order of
        // `fileNameFactories`.
        HashMap<Person, Vector<String>> fileNamesForDoz = new HashMap<>();
        HashMap<Person, Vector<String>> fileNamesForTut = new HashMap<>();
        HashMap<Person, Vector<String>> fileNamesForMerge = new HashMap<>();

        for (Map.Entry<ReportType, FileNameBuilder> docType : fileNameFactories.entrySet()) {
            ReportType reportType = docType.getKey();

            // Only the lecturer-detail and tutor report types have per-person documents to merge;
            // other selected types are logged and skipped.
            if (reportType.equals(LecturerDetailReport.getInstance())) {

                LOGGER.log(Level.FINE, "Doz documents");

                FileNameBuilder filenames = docType.getValue();

                for (int i = 0; i < dozList.size(); i++) {
                    Person doz = dozList.elementAt(i);
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "Cur doz: " + doz.getLastName() + "," + doz.getFirstName());
                    }
                    Vector<Course> vaVec = dozResults.get(doz);
                    Vector<String> dozCoverNamen = null;
                    if (withCoverSheet) {
                        dozCoverNamen = fileNamesForDoz.computeIfAbsent(doz, k -> new Vector<>(5));
                    }
                    for (int j = 0; j < vaVec.size(); j++) {
                        checkCanceled("Abbruch der Ergebniserzeugung.");
                        Course va = vaVec.elementAt(j);
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.log(Level.FINE, "Cur va: " + va);
                        }
                        Vector<String> hlpD = fileNamesForMerge.computeIfAbsent(doz, k -> new Vector<>(5));
                        // A null path means the exporter did not record a file for this course and
                        // person, so nothing is added for it, but the course title still goes onto
                        // the cover sheet.
                        String fn = filenames.lookupPath(va, doz);
                        if (LOGGER.isLoggable(Level.FINE)) {
                            LOGGER.log(Level.FINE, "Filename for " + va.getTitle() + ":" + doz.getLastName() + "," + doz.getFirstName() + ":" + fn);
                        }
                        if (fn != null) {
                            hlpD.add(fn);
                        }

                        if (withCoverSheet) {

                            String title = va.getTitle();
                            // The catalogue id is appended only when it is non-empty, for example
                            // "Statistik I (12345)"; otherwise the plain title is used.
                            if (!Stuff.isEmpty(va.getKvvId(), true)) {
                                title = title + " (" + va.getKvvId() + ")";
                            }
                            dozCoverNamen.add(title);
                        }
                    }
                    if (withCoverSheet) {
                        this.dozCoverNamen.put(doz, dozCoverNamen);
                    }
                }

            } else if (reportType.equals(TutorReportSettings.getInstance())) {

                FileNameBuilder files = docType.getValue();

                LOGGER.log(Level.FINE, "Tut documents");

                for (int i = 0; i < tutList.size(); i++) {
                    Person tut = tutList.elementAt(i);
                    Vector<Course> vaVec = tutResults.get(tut);
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "Cur tut: " + tut.getFormalName());
                    }
                    Vector<String> tutCoverNamen = null;
                    if (withCoverSheet) {
                        tutCoverNamen = fileNamesForTut.computeIfAbsent(tut, k -> new Vector<>(5));
                    }
                    for (int j = 0; j < vaVec.size(); j++) {
                        checkCanceled("Abbruch der Ergebniserzeugung.");
                        Course va = vaVec.elementAt(j);
                        Vector<String> hlpD = fileNamesForMerge.computeIfAbsent(tut, k -> new Vector<>(5));

                        String fn = files.lookupPath(va, tut);
                        if (fn != null) {
                            hlpD.add(fn);
                        }
                        if (withCoverSheet) {
                            String title = va.getTitle();
                            if (!Stuff.isEmpty(va.getKvvId(), true)) {
                                title = title + " (" + va.getKvvId() + ")";
                            }
                            assert tutCoverNamen != null;
                            tutCoverNamen.add(title);
                        }
                    }
                    if (withCoverSheet) {
                        this.tutCoverNamen.put(tut, tutCoverNamen);
                    }
                }

            } else {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "Do not know what to do with this ResultDocumentType: " + reportType);
                }
            }

        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "Filenamelist size: " + fileNamesForMerge.size());
        }
        for (Map.Entry<Person, Vector<String>> ent : fileNamesForMerge.entrySet()) {
            Vector<String> set = ent.getValue();
            // A person whose documents all lacked a recorded path has an empty list and gets no
            // merged file at all, not even a cover sheet.
            if (set.isEmpty()) {
                continue;
            }
            Person doz = ent.getKey();
            File[] files;
            int i = 0;
            // The cover sheet takes index 0, so the array is one longer than the document list: 3
            // documents give 4 files, with the documents at indices 1–3.
            if (withCoverSheet) {
                files = new File[set.size() + 1];
                Vector<String> dfn = dozCoverNamen.get(doz);
                Vector<String> tfn = tutCoverNamen.get(doz);
                assert coverBuilder != null;
                File file = new File(TempFiles.getTempDirPath(), coverBuilder.buildPersonPath(doz, language, null) + "." + format.getExtension());

                // The allowed cover languages are the lecturer set if the person has lecturer
                // courses, intersected with the tutor set if they also have tutor courses; with
                // only tutor courses the tutor set is used as is.
                Set<Language> isoCodes = null;
                if (dfn != null && (!dfn.isEmpty())) {
                    isoCodes = new HashSet<>(EvalMode.LECTURER_COVER_LANGUAGES.getValue((TextStore) Application.getDatabase()));
                }
                if (tfn != null && (!tfn.isEmpty())) {
                    if (isoCodes == null) {
                        isoCodes = new HashSet<>(EvalMode.TUTOR_COVER_LANGUAGES.getValue((TextStore) Application.getDatabase()));
                    } else {
                        isoCodes.retainAll(EvalMode.TUTOR_COVER_LANGUAGES.getValue((TextStore) Application.getDatabase()));
                    }
                }

                Language effectiveLanguage;
                // Language choice in order: the recipient's own language (per-recipient mode
                // only), the task language, the default language, then any remaining entry; an
                // empty or missing set falls back to the canonical language. Example: lecturer set
                // {de, en} and tutor set {en} intersect to {en}; with task language de the result
                // is en, from the default check or the final fallback.
                if ((isoCodes != null) && (!isoCodes.isEmpty())) {
                    effectiveLanguage = null;
                    if (perRecipientLanguage) {
                        // first: try the recipient's preferred language
                        Language lecturerLanguage = doz.getLanguage();
                        if (isoCodes.contains(lecturerLanguage)) {
                            effectiveLanguage = lecturerLanguage;
                        }
                    }
                    if (effectiveLanguage == null) {
                        if ((language != null) && (isoCodes.contains(language))) {
                            effectiveLanguage = language;
                        } else if (isoCodes.contains(Language.getDefaultLanguage())) {
                            effectiveLanguage = Language.getDefaultLanguage();
                        } else {
                            // `isoCodes` is a `HashSet`, so when several candidates remain, which
                            // one is picked here is not defined by any ordering.
                            effectiveLanguage = isoCodes.iterator().next();
                        }
                    }
                } else {
                    effectiveLanguage = Language.CANONICAL_LANGUAGE;
                }
                if (format == ResultFormat.PDF) {
                    CoverPageBuilder.createPdfCoverPage(doz, dfn, tfn, file, effectiveLanguage);
                } else {
                    CoverPageBuilder.createDocxCoverPage(doz, dfn, tfn, file, effectiveLanguage);
                }
                files[i++] = file;
            } else {
                files = new File[set.size()];
            }
            for (int j = 0; j < set.size(); j++) {
                String doc = set.elementAt(j);
                // Recorded paths are stored without extension and relative to the temp directory,
                // so the format's extension is appended here.
                files[i++] = new File(TempFiles.getTempDirPath(), doc + "." + format.getExtension());
            }
            // The language for the merged file name is the recipient's in per-recipient mode, the
            // task language when questionnaire translation is licensed, and otherwise null.
            Language lng = null;
            if (perRecipientLanguage) {
                lng = doz.getLanguage();
            } else if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
                lng = language;
            }
            File file = new File(docDir, dozNamer.buildPersonPath(doz, lng, docDir) + "." + format.getExtension());
            mergePdfs(files, file);
        }

    }

    /**
     * Collects the profile section file of each course and lecturer from the temp directory and
     * merges them, in course order, into one file in `outputDir`.
     */
    private void mergeTutorialResults() throws DataException {
        Vector<String> docSet = new Vector<>();
        FileNameBuilder filenames = fileNameFactories.get(LecturerProfileSection.getInstance());

        for (Course va : results) {
            List<Person> tuts = va.getAllLecturers();
            for (Person tut : tuts) {
                // skip persons that already got their own profile document
                Map<Person, Map<ReportType, String>> docMap = renderedNames.get(va);
                if (docMap != null) {
                    Map<ReportType, String> map = docMap.get(tut);
                    if (map != null && map.containsKey(LecturerProfileSection.getInstance())) {
                        continue;
                    }
                }
                String fn = filenames.lookupPath(va, tut);
                // Persons without a recorded path have no file in the temp directory and are
                // skipped instead of being passed to the merge.
                if (fn == null) {
                    continue;
                }
                docSet.add(fn + "." + format.getExtension());
            }
        }
        // Nothing is merged and no summary file is created when no profile file was found.
        if (!docSet.isEmpty()) {
            File[] resultFiles = new File[docSet.size()];
            for (int i = 0; i < docSet.size(); i++) {
                String s = docSet.elementAt(i);
                File g = new File(TempFiles.getTempDirPath(), s);
                resultFiles[i] = g;
            }

            File complete = new File(outputDir, tutMergedNamer.buildSummaryPath(Application.getDatabase(), language, outputDir) + "." + format.getExtension());
            mergePdfs(resultFiles, complete);
        }

    }

    /**
     * Only PDF output can be merged; any other format raises an exception. The merged file gets no
     * encryption and no duplex page adjustment.
     */
    private void mergePdfs(File[] vecf, File target) throws DataException {
        if (format != ResultFormat.PDF) {
            throw new UnsupportedOperationException("DocX-Dateien können nicht zusammengefasst werden");
        }
        PdfDocumentUtils.mergePdfFiles(vecf, target, new PdfEncryptionSettings(PrintOption.NONE), DuplexAdjustment.NO_DUPLEX);
    }

    /**
     * Builds one merged file per category from all lecturer-detail and tutor documents of its
     * courses, with an optional list page first.
     */
    private void mergeCategoryResults(File docDir, Language language) throws DataException {
        // A null language is treated as canonical, and the canonical language is then passed to
        // the name builders as null; `lang` is used for names and `language` for the cover page
        // content.
        if (language == null) {
            language = Language.CANONICAL_LANGUAGE;
        }
        Language lang;
        if (language == Language.CANONICAL_LANGUAGE) {
            lang = null;
        } else {
            lang = language;
        }
        String lngAffix = "";
        // When questionnaire translation is licensed, the cover name template gets a language
        // placeholder, so covers in different languages do not overwrite each other.
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            lngAffix = "_$$language$$";
        }
        FileNameBuilder coverBuilder = null;

        if (withCoverSheet) {
            String templateString = "TMP_Deckblatt_$$nachname$$_$$vorname$$" + lngAffix;
            coverBuilder = new FileNameBuilder(templateString, PathMode.PERSON);
        }

        Map<Category, List<String>> fileNamesForMerge = new HashMap<>();
        Map<Category, List<String>> coverNamesByCategory = new HashMap<>();

        for (Map.Entry<ReportType, FileNameBuilder> docType : fileNameFactories.entrySet()) {
            ReportType reportType = docType.getKey();

            // Identity comparison with the singleton instances; any other report type contributes
            // nothing to category files.
            if ((reportType != LecturerDetailReport.getInstance()) && (reportType != TutorReportSettings.getInstance())) {
                continue;
            }

            FileNameBuilder filenames = docType.getValue();
            for (Map.Entry<Category, List<Course>> catEntry : categoryResults.entrySet()) {
                Category cat = catEntry.getKey();
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "Cur cat: " + cat.getName() + "(ID: " + cat.getId() + ")");
                }
                List<Course> vaVec = catEntry.getValue();
                List<String> catCoverNamen = null;
                if (withCoverSheet) {
                    // The cover title list is shared across both report types, so with both
                    // selected each course title is added once per type.
                    catCoverNamen = coverNamesByCategory.computeIfAbsent(cat, k -> new Vector<>(5));
                }
                for (Course course : vaVec) {
                    checkCanceled("Abbruch der Ergebniserzeugung.");
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.log(Level.FINE, "Cur va: " + course);
                    }
                    List<String> hlpD = fileNamesForMerge.computeIfAbsent(cat, k -> new Vector<>(5));
                    // All recorded paths for the course are taken, for every person, and sorted
                    // alphabetically so the merge order within a course is stable.
                    List<String> fn = filenames.listPaths(course);
                    if (fn != null) {
                        Collections.sort(fn);
                    }
                    if (LOGGER.isLoggable(Level.FINE)) {
                        StringBuilder b = new StringBuilder();
                        if (fn != null) {
                            for (String string : fn) {
                                b.append("\n     ").append(string);
                            }
                        }
                        LOGGER.log(Level.FINE, "Filenames for " + cat.getName() + "(ID: " + cat.getId() + "):" + b);
                    }
                    if (fn != null) {
                        for (String string : fn) {
                            // Null entries in the path list are dropped one by one instead of
                            // discarding the whole list.
                            if (string != null) {
                                hlpD.add(string);
                            }
                        }
                    }
                    if (withCoverSheet) {
                        catCoverNamen.add(course.getTitle() + " (" + course.getKvvId() + ")");
                    }
                }
                if (withCoverSheet) {
                    categoryCoverNamen.put(cat, catCoverNamen);
                }
            }

        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "Filenamelist size: " + fileNamesForMerge.size());
        }
        for (Map.Entry<Category, List<String>> ent : fileNamesForMerge.entrySet()) {
            List<String> set = ent.getValue();
            // Categories whose courses produced no recorded paths get no merged file and no list
            // page.
            if (set.isEmpty()) {
                continue;
            }
            Category cat = ent.getKey();
            File replaceFiles[];
            int i = 0;
            if (withCoverSheet) {
                replaceFiles = new File[set.size() + 1];
                // The list page occupies index 0 and is built from the category alone, using the
                // unconverted `language` for its content.
                File file = new File(TempFiles.getTempDirPath(), coverBuilder.buildCategoryPath(cat, lang, null) + "." + format.getExtension());
                if (format == ResultFormat.PDF) {
                    CoverPageBuilder.createPdfListPage(cat, file, language);
                } else {
                    CoverPageBuilder.createDocxListPage(cat, file, language);
                }

                replaceFiles[i++] = file;
            } else {
                replaceFiles = new File[set.size()];
            }
            for (int j = 0; j < set.size(); j++) {
                String doc = set.get(j);
                replaceFiles[i++] = new File(TempFiles.getTempDirPath(), doc + "." + format.getExtension());
            }
            File file = new File(docDir, categoryNamer.buildCategoryPath(cat, lang, docDir) + "." + format.getExtension());
            mergePdfs(replaceFiles, file);
        }

    }

    /**
     * Lists the absolute paths of result files under `docDir` that actually exist, sorted. With
     * `mergeAll` and `all` false it returns only the overall summary; otherwise it returns
     * directly delivered per-type files plus per-person, extra and per-category merged files.
     */
    public List<String> collectOutputFiles(File docDir, boolean all) {

        ArrayList<String> ret = new ArrayList<>();

        if (mergeAll && (!all)) {
            for (String summary : mergedNamer.getAllPaths()) {
                File mergedPath = new File(docDir, summary + "." + format.getExtension());
                ret.add(mergedPath.getAbsolutePath());
            }
        } else {
            if (selections != null) {
                for (ReportType doc : selections) {

                    boolean collect;

                    // Collection mirrors where `execute` sent each type: the profile section
                    // counts unless it was merged into the tutorial summary, and any other type
                    // counts only when it was not merged per person or per category.
                    if (doc.equals(LecturerProfileSection.getInstance())) {
                        collect = !mergeTut;
                    } else {
                        collect = (!dozenmappen) && (!categoryMode);
                    }

                    if (collect) {
                        FileNameBuilder fnb = fileNameFactories.get(doc);

                        if (fnb != null) {
                            List<String> filenames = fnb.getAllPaths();
                            for (String string : filenames) {
                                // Unlike the summary branch, the extension is appended after
                                // `getAbsolutePath`; the result is the same path ending in ".pdf"
                                // or similar.
                                ret.add(new File(docDir, string).getAbsolutePath() + "." + format.getExtension());
                            }
                        }
                    }
                }
            }
            if (dozenmappen) {
                for (String merged : dozNamer.getAllPaths()) {
                    ret.add(new File(docDir, merged).getAbsolutePath() + "." + format.getExtension());
                }
            }
            if (extraFiles != null) {
                // Extra file names are added as given, without a directory or extension, so they
                // pass the existence check only if they already form valid paths.
                ret.addAll(extraFiles.getFileNames());
            }
            if (categoryMode) {
                for (String merged : categoryNamer.getAllPaths()) {
                    ret.add(new File(docDir, merged).getAbsolutePath() + "." + format.getExtension());
                }
            }
        }
        // The existence filter drops names whose file was never written, for example a person who
        // had no documents to merge.
        ret.removeIf(j -> !new File(j).exists());
        ret.sort(null);
        return ret;
    }

    /**
     * Adds the course to the list of each of its lecturers who has at least one result in it;
     * lecturers with zero results get no entry and so no merged file.
     */
    private void addDozResult(Course va) {
        for (Person doz : va.getAllLecturers()) {
            if (va.countResults(doz, true) <= 0) {
                continue;
            }
            Vector<Course> hlpD = dozResults.computeIfAbsent(doz, k -> new Vector<>(5));
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "Adding " + va + " to " + doz);
            }
            hlpD.add(va);
        }
    }

    /**
     * Same as `addDozResult` but for the additional lecturers, with `countResults` called with
     * `false`, feeding `tutResults`.
     */
    private void addTutResult(Course va) {
        for (int i = 0; i < va.getAdditionalLecturers().size(); i++) {
            Person tut = va.getAdditionalLecturers().get(i);
            if (va.countResults(tut, false) <= 0) {
                continue;
            }
            Vector<Course> hlpD = tutResults.computeIfAbsent(tut, k -> new Vector<>(5));
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "TutAdding " + va + " to " + tut);
            }
            hlpD.add(va);
        }
    }

    /**
     * Groups the course under its category; unlike the person lists, no result count is checked,
     * so every rendered course is included.
     */
    private void addCategoryResult(Course va) {
        Category cat = va.getCategory();
        List<Course> hlpD = categoryResults.computeIfAbsent(cat, k -> new Vector<>(5));
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "Adding " + va + " to " + cat);
        }
        hlpD.add(va);
    }

    @Override
    public String getName() {
        if (Initializer.isQuestorPro()) {
            if (results.size() == 1) {
                return "Auswertung erzeugen";
            }
            return "Auswertungen erzeugen";
        }
        if (results.size() == 1) {
            if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN)) {
                return "Lehrenden-/Übungsgruppenauswertung erzeugen";
            }
            return "Lehrendenauswertung erzeugen";
        }
        if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN)) {
            return "Lehrenden-/Übungsgruppenauswertungen erzeugen";
        }
        return "Lehrendenauswertungen erzeugen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DOUBLE;
    }

    @Override
    public ActionTask getSecondaryAction() {
        return generator;
    }

    /**
     * Maps course → person → report type → file name, as reported by the exporter; used to skip
     * persons when merging tutorials and to build the final message.
     */
    private final Map<Course, Map<Person, Map<ReportType, String>>> renderedNames = new HashMap<>();

    private List<ResultFilter> filters;

    /**
     * Sets every option for the next `execute` call and creates the exporter for the format.
     * `addToMerged` enables per-person files; a cover sheet is only used with per-person or
     * category merging, even if `coverSheet` is true.
     */
    public void configure(String path, List<ReportType> documents, boolean coverSheet, boolean addToMerged, boolean mergeTut,
                          boolean categoryMode, boolean mergeAll,
                          HashMap<ReportType, FileNameBuilder> fileNameFactories,
                          List<Course> vas, FileNameBuilder dozNamer, FileNameProvider extraFiles, FileNameBuilder tutMergedNamer,
                          FileNameBuilder mergedNamer, FileNameBuilder categoryNamer,
                          @NotNull ResultFormat format, Language language, boolean perRecipientLanguage,
                          @NotNull BaseEvalData settings, List<ResultFilter> filters) {

        outputDir = new File(path);

        selections = documents;
        dozenmappen = addToMerged;
        this.perRecipientLanguage = perRecipientLanguage;
        // A null language is stored as the canonical language, so `execute` and the merge steps
        // never see a null task language.
        this.language = Objects.requireNonNullElse(language, Language.CANONICAL_LANGUAGE);
        this.filters = filters;
        withCoverSheet = (addToMerged || categoryMode) && coverSheet;
        this.mergeTut = mergeTut;
        this.categoryMode = categoryMode;
        this.fileNameFactories = fileNameFactories;
        results = vas;
        this.extraFiles = extraFiles;
        this.dozNamer = dozNamer;
        this.tutMergedNamer = tutMergedNamer;
        this.mergedNamer = mergedNamer;
        this.categoryNamer = categoryNamer;
        this.mergeAll = mergeAll;
        this.settings = settings;
        this.format = format;
        // Only PDF, DOCX and PPTX have an exporter; CSV or XLSX raise `IllegalArgumentException`,
        // so no task is configured with them.
        if (format == ResultFormat.PDF) {
            generator = new PdfExporter();
        } else if (format == ResultFormat.DOCX) {
            generator = new DocxExporter();
        } else if (format == ResultFormat.PPTX) {
            generator = new PptxExporter();
        } else {
            throw new IllegalArgumentException("Unknown result document type: " + format);
        }
        // The exporter receives the text store from the constructor and the evaluation settings,
        // and must have both before `execute` calls `initialize`.
        generator.setSettings(context);
        generator.dataSource = settings;

    }

}
