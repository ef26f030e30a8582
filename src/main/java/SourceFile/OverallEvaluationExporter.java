/*
 * Produces the overall evaluation for a set of selected courses, reading its choices from
 * OverallEvaluationSettings and its file-name pattern from WideDetailSettings. getFileName checks
 * the stored settings and returns the first problem as a message, or null when the export can run.
 * createTask builds the evaluation data, lets WideDetailSettings create the documents and hands
 * them to a ResultDocumentTask. getExportFiles predicts the single output file relative to the
 * target directory.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.io.File;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;

public class OverallEvaluationExporter implements ExportSpec<Course> {

    private static OverallEvaluationExporter instance;

    private OverallEvaluationExporter() {
    }

    /**
     * Lazily creates the one instance; synchronized so that concurrent first calls cannot create
     * two.
     */
    public synchronized static ExportSpec<Course> getInstance() {
        if (instance == null)
            instance = new OverallEvaluationExporter();
        return instance;
    }

    @Override
    public String getName() {
        // Matches the key prefix of every setting in OverallEvaluationSettings.
        return "export_sumdetail_result";
    }

    @Override
    public Collection<String> getWarnings() {
        return List.of("Histogramm", "Profillinie", "Indikatorprofil", "Layout", "Grafiklegende",
                "Grafiklegende Detail", "Grafiklegende Indikatorprofil", "Filter", "Datumsfrage");
    }

    @Override
    public FileResult getExportFiles(ProjectContext tb, List<Course> selectedItems, TextStore settingsStore) {
        File outputDir = OverallEvaluationSettings.outputDirectory.getFile(settingsStore);
        String filePattern = WideDetailSettings.filenamePattern.readLocalizedValue(settingsStore, tb.getLanguage());
        ResultFormat format = OverallEvaluationSettings.outputFormat.getEnum(settingsStore);
        TemplateFileNamer namer = new TemplateFileNamer(filePattern, tb.getLanguage());
        // The namer is given no course-specific values, so the pattern yields one file name for
        // the whole selection.
        String file = namer.resolveFileName(outputDir, null, null, null);
        // The extension comes from the chosen format; the following substring then strips the
        // directory's absolute path plus one separator character, e.g. /out and /out/Gesamt.pdf
        // give Gesamt.pdf.
        file += "." + format.getExtension();
        /* Pfad relativ zum Zielverzeichnis */
        file = file.substring(outputDir.getAbsolutePath().length() + 1);
        return new FileResult(outputDir, List.of(file));
    }

    @Override
    public ActionTask createTask(ProjectContext contxt, List<Course> selected, TextStore settingStore) {
        WideDetailSettings settingsGroup = WideDetailSettings.getInstance();

        List<FragenkatalogQuestionCatalog> cats = OverallEvaluationSettings.catalogFilter.getCatalogs(selected, settingStore);

        // The original-data switch chooses between the data mode for original data and the one for
        // data after plausibility checks.
        DataSourceType dataMode = OverallEvaluationSettings.originalData.getBoolean(settingStore)
                ? DataVariant.ORIGINAL_DATA.getDataMode() : DataVariant.AFTER_PLAUSI_DATA.getDataMode();

        boolean rawOnly = false;

        FilterSet filterSet = OverallEvaluationSettings.voteFilters.getFilter(settingStore);
        // createChecked gets the selected courses, the pending state derived from includePending,
        // the vote filters with their match-all flag and the data mode.
        BaseEvalData vp = BaseEvalData.createChecked(selected, PendingState.fromPending(OverallEvaluationSettings.includePending.getBoolean(settingStore)), filterSet.getFilters(), filterSet.isMatchAll(), rawOnly, dataMode, ReportType3.REPORT);
        // Without usable evaluation data no task is created and null is returned.
        if (vp == null)
            return null;

        Language lang = contxt.getLanguage();
        String filePattern = WideDetailSettings.filenamePattern.readLocalizedValue(settingStore, lang);
        String target = OverallEvaluationSettings.outputDirectory.readValue(settingStore);
        ResultFormat format = OverallEvaluationSettings.outputFormat.getEnum(settingStore);
        ResultDocumentTask task = new ResultDocumentTask();

        /* presenter selbst erzeugen */
        List<EvaluationSet> presenters = null;
        // A LimitReachedException is not thrown on; it is passed to configure, and presenters then
        // stays null.
        LimitReachedException ax = null;
        try {
            presenters = settingsGroup.createDocuments(settingStore, selected, cats, null, null, lang, vp, null);
        } catch (LimitReachedException ex) {
            ax = ex;
        }
        // No CSV separator, quote or escape character is set. Exactly one output format is
        // requested.
        task.configure(target, presenters, ax, new TemplateFileNamer(contxt.getProject(), filePattern, lang), EnumSet.of(format), null, null, null, lang);
        return task;
    }

    @Override
    public String getFileExtension() {
        return "tb_create_overall_evaluation";
    }

    @Override
    public String getFileName(ProjectContext tb, List<Course> selected, TextStore settingsStore) {
        File dest = OverallEvaluationSettings.outputDirectory.getFile(settingsStore);
        // Checks run in a fixed order and the first failing one supplies the message: directory,
        // usable directory, file-name pattern, at least one catalog pattern, at least one course.
        if (dest == null || !dest.isDirectory()) {
            return "Es muss ein g\u00fcltiges "+OverallEvaluationSettings.outputDirectory.getShortName()+" gesetzt sein.";
        }

        if (!Stuff.isUsableDirectory(dest)) {
            return "Zielverzeichnis nicht benutzbar.";
        }

        String s = WideDetailSettings.filenamePattern.readLocalizedValue(settingsStore, tb.getLanguage());
        if (Stuff.isBlank(s)) {
            return "Bitte geben Sie ein "+WideDetailSettings.filenamePattern.getShortName()+" an.";
        }

        if (OverallEvaluationSettings.catalogFilter.readPatterns(settingsStore).isEmpty()) {
            return "Bitte mindestens einen Katalog w\u00e4hlen";
        }

        if (selected == null || selected.isEmpty()) {
            return "Es muss mindestens eine " + Course.getTermName(tb.getProject()) + " gew\u00e4hlt sein.";
        }

        return null;
    }

    @Override
    public HashMap<Setting2, ValidationResult> getValidations(ProjectContext contxt, List<Course> selected,
                                                                TextStore settingsStore) {
        // No per-setting validations are provided for this export.
        return null;
    }

    @Override
    public String getFolderName() {
        return "Gesamtauswertung erzeugen";
    }

    @Override
    public String getHint(ProjectContext tb, List<Course> selItems) {
        // If the selected courses have no question catalog in common, that message takes
        // precedence over the result check in RawDataExporter.checkResults.
        SortedSet<FragenkatalogQuestionCatalog> intersectCommon = FragenkatalogQuestionCatalog.intersectQuestions(selItems);
        if (intersectCommon.isEmpty())
            return Messages.getString(Language.getDefaultLanguage(),
                    "resultsdialog.er.nocommoncatalogs", new Object[]{Course.getTermNamePlural()});
        return RawDataExporter.checkResults(selItems);
    }

    @Override
    public List<Setting2> getColumns(ProjectContext contxt, List<Course> selected) {
        // The project is passed as the evaluation against which collectSettings tests each
        // setting's condition.
        return OverallEvaluationSettings.instance.collectSettings(contxt.getProject());
    }
}
