/*
 * Describes the Daten-Destille data export for a course selection: it decides which settings a
 * page shows, checks the entered settings, predicts the output files and builds the export task.
 * Each method first chooses between one shared file and one file per course through
 * resolveExportMode. A single selection always means one file; otherwise the merge mode setting
 * decides. Values are read from a TextStore through the static fields of DestilleExportSettings.
 * createTask fixes the modes for a single selection in an overlay store before handing everything
 * to DestilleExporter.createExport.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Exportiert eine Daten-Destille-Datei.
 */
public class DestilleDataExporter extends DestilleExportBase {

    private static DestilleDataExporter instance;

    /**
     * The selection whose columns a settings page offers: no course chosen, see
     * {@link #NONE_SELECTION}.
     */
    public static final List<Course> DEFAULT_COLUMNS = NONE_SELECTION;

    private DestilleDataExporter() {
    }

    /**
     * Lazily creates the one instance; the method is synchronized so concurrent first calls still
     * get the same object.
     */
    public static synchronized ExportSpec<Course> getInstance() {
        if (instance == null) {
            instance = new DestilleDataExporter();
        }
        return instance;
    }

    @Override
    public FileResult getExportFiles(ProjectContext context, List<Course> selectedCourses, TextStore params) {
        // In ONE_FILE mode the result is the folder and name of the configured file path. In
        // MULTI_FILES mode one name per selected course is built from the pattern. Null is
        // returned when the needed path or folder is unset.
        ExportFileMode fileMode = resolveExportMode(selectedCourses, params);
        if (fileMode == ExportFileMode.ONE_FILE) {
            String filepath = DestilleExportSettings.filePath.readValue(params);
            if (filepath == null) {
                return null;
            } else {
                File pathObj = new File(filepath);
                return new FileResult(pathObj.getParentFile(), List.of(pathObj.getName()));
            }
        } else {
            File outputFolder = DestilleExportSettings.outputDirectory.getFile(params);
            if (outputFolder == null) {
                return null;
            }
            String pattern = DestilleExportSettings.filenamePattern.readValue(params);
            FileNameBuilder builder = new FileNameBuilder(pattern);
            List<String> fileNames = new LinkedList<>();
            for (Course course : selectedCourses) {
                try {
                    // Names use the default language and the output folder. If building any name
                    // throws DataException, the whole result becomes null rather than a partial
                    // list.
                    String fileName = builder.buildSurveyPath(course, Language.getDefaultLanguage(), outputFolder);
                    fileNames.add(fileName);
                } catch (Exception e) {
                    // ensureParentDirectory throws its DataException undeclared; any other exception goes on
                    if (!(e instanceof DataException)) {
                        throw e;
                    }
                    return null;
                }
            }
            return new FileResult(outputFolder, fileNames);
        }
    }

    @Override
    public String getHint(ProjectContext context, List<Course> selectedCourses) {
        return RawDataExporter.checkResults(selectedCourses);
    }

    @Override
    public String getFileName(ProjectContext context, List<Course> selectedCourses, TextStore params) {
        // Returns the message of the first failed check, or null when all checks pass.
        ExportFileMode mergeMode = resolveExportMode(selectedCourses, params);
        // check output location
        if (mergeMode == ExportFileMode.MULTI_FILES) {
            File outputFolder = DestilleExportSettings.outputDirectory.getFile(params);
            if (outputFolder == null || !outputFolder.isDirectory()) {
                return "Bitte wählen Sie ein gültiges Verzeichnis.";
            }
            // The temporary directory is exempt from the emptiness rule; any other target
            // directory must be empty.
            if (!outputFolder.getPath().equals(TempFiles.getTempDirPath()) && !Stuff.isEmptyDirectory(outputFolder)) {
                return "Bitte wählen Sie ein leeres Verzeichnis.";
            }
            String fileNamePattern = DestilleExportSettings.filenamePattern.readValue(params);
            if (Stuff.isBlank(fileNamePattern, true)) {
                return "Bei \"" + DestilleExportSettings.filenamePattern.getShortName() + "\" muss etwas gesetzt sein.";
            }
            // The pattern needs at least one placeholder, and checkPlaceholders then checks its
            // placeholders against the keys from SettingSupport.personKeys(false).
            if (Stuff.findPlaceholders(fileNamePattern).isEmpty()) {
                return Messages.getString("reasonnotplausible.er.novariablesinfilenamepattern");
            }
            String error = Stuff.checkPlaceholders(fileNamePattern,
                    Messages.getString("reasonnotplausible.er.wrongvariablesinfilenamepattern"),
                    SettingSupport.personKeys(false));
            if (error != null) {
                return error;
            }
        } else {
            // A single selection counts as NONE whatever the stored value. The switch expression
            // lists all three constants without a default, so a new ConsolidationMode constant
            // must be handled here before the code compiles. Whether the mode is ONE_FILE is
            // passed on as the permission to merge. PARTICIPANT also needs a project mode without
            // one course per participant and settings that allow merging. PERSON_CODE needs a
            // person code question in every course.
            ConsolidationMode merge = isSingleSelection(selectedCourses) ? ConsolidationMode.NONE
                    : DestilleExportSettings.consolidationMode.getEnum(params);
            String mergeError = switch (merge) {
                case NONE -> null;
                case PARTICIPANT -> participantMergeError(context.getCurrentProject(), mergeMode == ExportFileMode.ONE_FILE);
                case PERSON_CODE -> personCodeMergeError(selectedCourses, mergeMode == ExportFileMode.ONE_FILE);
            };
            if (mergeError != null) {
                return mergeError;
            }
        }
        // check catalogs
        if (DestilleExportSettings.catalogFilter.readPatterns(params).isEmpty()) {
            return "Bitte mindestens einen Katalog wählen";
        }
        return null;
    }

    /**
     * Example: a list with one course, or ALL_SELECTION, gives ONE_FILE without reading params.
     * NONE_SELECTION or two courses use the stored merge mode, which defaults to ONE_FILE.
     */
    private ExportFileMode resolveExportMode(List<Course> selectedCourses, TextStore params) {
        return isSingleSelection(selectedCourses) ? ExportFileMode.ONE_FILE : DestilleExportSettings.mergeMode.getEnum(params);
    }

    @Override
    public HashMap<Setting2, ValidationResult> getValidations(ProjectContext context,
                                                                List<Course> selectedCourses, TextStore params) {
        // Each entry pairs a setting with whether it applies in the resolved mode, plus a message
        // stating that condition. Consolidation applies only to ONE_FILE; the output directory and
        // the name pattern apply only to MULTI_FILES.
        HashMap<Setting2, ValidationResult> result = new HashMap<>();
        ExportFileMode mergeMode = resolveExportMode(selectedCourses, params);
        result.put(DestilleExportSettings.consolidationMode, ValidationResult.of(mergeMode == ExportFileMode.ONE_FILE,
                "Zusammenführen ist nur möglich, wenn gemeinsam exportiert wird"));
        result.put(DestilleExportSettings.outputDirectory, ValidationResult.of(mergeMode == ExportFileMode.MULTI_FILES,
                "Ein Zielverzeichnis ist nur nötig, wenn einzeln exportiert wird"));
        result.put(DestilleExportSettings.filenamePattern, ValidationResult.of(mergeMode == ExportFileMode.MULTI_FILES,
                "Ein Namensmuster ist nur nötig, wenn einzeln exportiert wird"));
        return result;
    }

    @Override
    public String getName() {
        return "export_destille";
    }

    @Override
    public String getFolderName() {
        return "Daten-Destille-Datei exportieren";
    }

    @Override
    public String getFileExtension() {
        return "tb_export_destille_data";
    }

    @Override
    public ActionTask createTask(ProjectContext context, List<Course> selectedCourses, TextStore parameters) {
        // Settings are written into an overlay over the given parameters. For a single selection
        // the overlay fixes ONE_FILE and no consolidation, so the exporter sees these modes
        // whatever was stored.
        LanguageOverlayStore textStore = new LanguageOverlayStore(parameters);
        if (isSingleSelection(selectedCourses)) {
            DestilleExportSettings.mergeMode.setEnum(textStore, ExportFileMode.ONE_FILE);
            DestilleExportSettings.consolidationMode.setEnum(textStore, ConsolidationMode.NONE);
        }
        File outputFile = null;
        // Only in ONE_FILE mode is an output file passed on, read from the original parameters; in
        // MULTI_FILES mode null is passed.
        if (DestilleExportSettings.mergeMode.getEnum(textStore) == ExportFileMode.ONE_FILE) {
            outputFile = new File(DestilleExportSettings.filePath.readValue(parameters));
        }
        return DestilleExporter.createExport(outputFile, context.getCurrentProject(),
                selectedCourses, textStore);
    }

    @Override
    public List<Setting2> getColumns(ProjectContext context2, List<Course> selectedCourses) {
        // A null list, or an empty list that is neither NONE_SELECTION nor ALL_SELECTION, offers
        // no settings at all. The two constants are told apart from other empty lists by identity.
        if (selectedCourses == null || (selectedCourses.size() == 0 && selectedCourses != NONE_SELECTION && selectedCourses != ALL_SELECTION)) {
            return new LinkedList<>();
        }
        Set<Setting2> hide = new HashSet<>();
        if (!Initializer.isFeatureAllowed(Feature.PLAUSI)) {
            hide.add(DestilleExportSettings.originalDataOnly);
        }
        // The file path never appears as a column. Single selections also lose every setting about
        // several courses, and ALL_SELECTION counts as single here.
        hide.add(DestilleExportSettings.filePath);
        if (isSingleSelection(selectedCourses)) {
            hide.add(DestilleExportSettings.catalogFilter);
            hide.add(DestilleExportSettings.consolidationMode);
            hide.add(DestilleExportSettings.mergeMode);
            hide.add(DestilleExportSettings.outputDirectory);
            hide.add(DestilleExportSettings.filenamePattern);
        } else {
            // check if there is only one group
            Set<Object> allIds = new HashSet<>();
            // The groups of all courses go into one set; when exactly one distinct group remains,
            // the catalog filter is hidden. NONE_SELECTION gives an empty set and keeps the
            // filter.
            selectedCourses.forEach(id -> allIds.addAll(id.getAllGroups()));
            if (allIds.size() == 1) {
                hide.add(DestilleExportSettings.catalogFilter);
            }
        }
        if (!context2.getCurrentProject().getSettings().isParticipantDataEnabled()) {
            hide.add(DestilleExportSettings.excludeParticipantData);
        }
        // getParams returns the shared settings array. Copying it into an ArrayList leaves the
        // array untouched and allows removeAll, which the fixed-size Arrays.asList view would
        // refuse. The remaining settings keep their order from ALL_SETTINGS.
        List<Setting2> params = new ArrayList<>(Arrays.asList(DestilleExportSettings.INSTANCE.getParams()));
        params.removeAll(hide);
        return params;
    }

    /**
     * Erzeugt einen Text, der eine Auswahl von Projekten beschreibt.
     *
     * @param selectedCourses Ausgewählte Projekte.
     * @return Erzeugte Beschreibung.
     */
    public static String describeProjects(List<Course> selectedCourses) {
        final String projectList;
        // More than five courses give a summary built from the first course's project. For
        // example, 8 of 20 courses give "8 " plus the plural term plus " aus Projekt " and the
        // project name; all 20 give "Alle " instead of the count.
        if (selectedCourses.size() > 5) {
            Evaluation p = selectedCourses.get(0).getEvaluation();
            String hint;
            if (selectedCourses.size() < p.getCourseCount()) {
                hint = selectedCourses.size() + " ";
            } else {
                hint = "Alle ";
            }
            projectList = hint + Course.getTermNamePlural() + " aus Projekt " + p.getName();
        } else { // bei höchstens 5 Auswahlen die Namen einzeln auflisten
            StringBuilder projectListBuilder = new StringBuilder();
            for (Course course : selectedCourses) {
                projectListBuilder.append(course.getName15()).append("; ");
            }
            // Names are joined with "; " and the last two characters are dropped to remove the
            // trailing separator; for example, A and B give "A; B".
            projectList = projectListBuilder.substring(0, projectListBuilder.length() - 2);
        }
        return projectList;
    }

}
