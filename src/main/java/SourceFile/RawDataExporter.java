/*
 * Exports raw data for the selected courses, driven by the settings in RawDataExportSettings. The
 * output layout comes from getExportMode, which decides getExportFiles, the checks in getFileName
 * and the hints in getValidations. A single selection always counts as one output directory.
 * createTask writes forced values into a LanguageOverlayStore over the caller's store before
 * handing it to RawDataExport. getColumns chooses which settings to show for the current selection
 * and licensed features.
 */
package SourceFile;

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

public class RawDataExporter extends DestilleExportBase {

    private static RawDataExporter instance;

    private RawDataExporter() {
    }

    /**
     * Lazy, synchronized creation of the one shared instance.
     */
    public synchronized static ExportSpec<Course> getInstance() {
        if (instance == null)
            instance = new RawDataExporter();
        return instance;
    }

    @Override
    public String getName() {
        return "export_raw";
    }

    @Override
    public String getFileExtension() {
        return "tb_export_rawdata";
    }

    @Override
    public FileResult getExportFiles(ProjectContext tb, List<Course> selectedItems, TextStore settingsStore) {
        /* Ist Ausgabe nur in ein Zielverzeichnis ? */
        MergeMode mergeMode = getExportMode(selectedItems, settingsStore);
        // Only the one-directory layout has a predictable file list; any other layout, or a
        // missing directory, yields null.
        if (mergeMode == MergeMode.ONE_DIR) {
            File f = RawDataExportSettings.OUTPUT_DIRECTORY.getFile(settingsStore);
            if (f == null) /* kein Zielverzeichnis ausgewaehlt ? */
                return null;

            RawDataExportFormat format = RawDataExportSettings.FORMAT.getEnum(settingsStore);
            List<String> files;
            // The file list depends on the format: plain CSV gives averages, data and definitions;
            // both XLSX formats give only the two workbooks; SPSS and R add their syntax file to
            // the CSV set.
            switch (format) {
                case SPREADSHEET_CSV:
                    /* keine Syntax-Files */
                    files = List.of(AbstractRawDataExport.avgFileName, AbstractRawDataExport.dataFileName, AbstractRawDataExport.definitionsFileName);
                    break;
                case SPREADSHEET_XLSX:
                case CODEPLAN_XLSX:
                    /* keine csv-Files */
                    files = List.of(AbstractRawDataExport.avgFileNameXlsx, AbstractRawDataExport.dataFileNameXlsx);
                    break;
                case SPSS_CSV:
                    files = List.of(AbstractRawDataExport.avgFileName, AbstractRawDataExport.dataFileName, AbstractRawDataExport.definitionsFileName, "spss_syntax.sps");
                    break;
                case R_CSV:
                    files = List.of(AbstractRawDataExport.avgFileName, AbstractRawDataExport.dataFileName, AbstractRawDataExport.definitionsFileName, "r_syntax.r");
                    break;
                default:
                    // Any format constant not listed above fails here with an exception.
                    throw new MatchException(null, null);
            }

            /* die genannten Files werden im Zielverzeichnis vermutet (unsicher) */
            return new FileResult(f, files);
        } else {
            return null;
        }
    }

    /**
     * Prüft, ob mindestens eine Lehrveranstaltung explizit Ergebnisse hat und von
     * einem Hinweis Abstand nehmen kann.
     */
    public static String checkResults(List<Course> selItems) {
        // Returns a message if the list is empty or no course has results; null as soon as one
        // course reports results.
        if (selItems.isEmpty()) {
            return "Es wurde keine " + Course.getDefaultTermName() + " ausgewählt.";
        }

        /* gibt's überhaupt Ergebnisse ? */
        boolean ok = false;
        for (Course si : selItems) {
            if (si.hasResults()) {
                ok = true;
                break;
            }
        }
        if (!ok) {
            return Messages.getString("resultsdialog.er.noresults", new Object[0]);
        }
        return null;
    }

    @Override
    public String getHint(ProjectContext tb, List<Course> selItems) {
        return checkResults(selItems);
    }

    @Override
    public String getFileName(ProjectContext tb, List<Course> selected, TextStore settingsStore) {
        // Validation method: returns the first problem found as a message, or null when the export
        // can run.
        File chosenDirectory = RawDataExportSettings.OUTPUT_DIRECTORY.getFile(settingsStore);

        // Dir chosen?
        if (chosenDirectory == null || !chosenDirectory.isDirectory()) {
            return "Bitte wählen Sie ein gültiges Verzeichnis.";
        }

        MergeMode layout = getExportMode(selected, settingsStore);

        /* bei reiner Subdirs-Ausgabe ein Namensmuster verlangen */
        if (layout == MergeMode.SUBDIRS) {
            // Writing into subdirectories needs a non-empty file-name pattern for each
            // subdirectory.
            if (Stuff.isEmpty(RawDataExportSettings.SUBDIR_FILENAME_PATTERN.readValue(settingsStore), true)) {
                return "Bei \"" + RawDataExportSettings.SUBDIR_FILENAME_PATTERN.getShortName()
                        + "\" muss etwas gesetzt sein.";
            }
        } else {
            /* Bei Ausgabe in ein Verzeichnis ist der nun folgende Kram getan */
            String error;
            // A single selection is treated as consolidation mode NONE; otherwise participant
            // merging checks the current project and person-code merging checks the selected
            // courses.
            switch (isSingleSelection(selected) ? ConsolidationMode.NONE : RawDataExportSettings.CONSOLIDATION_MODE.getEnum(settingsStore)) {
                case NONE:
                    break;
                case PARTICIPANT:
                    error = participantMergeError(tb.getCurrentProject(), true);
                    if (error != null)
                        return error;
                    break;
                case PERSON_CODE:
                    error = personCodeMergeError(selected, true);
                    if (error != null)
                        return error;
                    break;
                default:
                    throw new MatchException(null, null);
            }
        }

        // The filter is read only to find out whether parsing it throws; the exception message
        // becomes the error shown.
        try {
            RawDataExportSettings.VOTE_FILTERS.getFilter(settingsStore);
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }

        /* ggf. CVS-spezifische Parameter checken */
        if (RawDataExportSettings.FORMAT.getEnum(settingsStore).getFileFormat() == FileFormat.CSV) {
            // Column, text and decimal delimiters are checked together only when the format writes
            // CSV; a non-null result is the error message.
            String e = CsvDelimiterPanel.checkDelimiters(
                    RawDataExportSettings.COLUMN_DELIMITER.readValue(settingsStore),
                    RawDataExportSettings.TEXT_DELIMITER.readValue(settingsStore),
                    RawDataExportSettings.DECIMAL_DELIMITER.readValue(settingsStore)
            );
            if (e != null)
                return e;
        }
        return null;
    }

    /**
     * A single selection is forced to ONE_DIR; otherwise the stored merge mode applies.
     */
    private MergeMode getExportMode(List<Course> selected, TextStore settings) {
        return /* Einfachauswahl */isSingleSelection(selected)
                ? MergeMode.ONE_DIR
                : RawDataExportSettings.MERGE_MODE.getEnum(settings);
    }

    @Override
    public HashMap<Setting2, ValidationResult> getValidations(ProjectContext contxt, List<Course> selected,
                                                                TextStore settingsStore) {
        // Each entry pairs a setting with a condition from the current layout, format or stored
        // flags and a German explanation.
        HashMap<Setting2, ValidationResult> result = new HashMap<Setting2, ValidationResult>();

        MergeMode mergeMode = getExportMode(selected, settingsStore);
        result.put(RawDataExportSettings.CONSOLIDATION_MODE,
                ValidationResult.of(mergeMode == MergeMode.ONE_DIR,
                        "Zusammenführen ist nur möglich, wenn gemeinsam exportiert wird"));
        result.put(RawDataExportSettings.SUBDIR_FILENAME_PATTERN,
                ValidationResult.of(mergeMode == MergeMode.SUBDIRS,
                        "Ein Namensmuster ist nur nötig, wenn in Unterverzeichnisse exportiert wird"));

        RawDataExportFormat format = RawDataExportSettings.FORMAT.getEnum(settingsStore);
        // One result object is shared by the five CSV-only settings.
        ValidationResult r = ValidationResult.of(format.isCsv(), "Nur für CSV-Ausgabeformate sinnvoll");
        result.put(RawDataExportSettings.LINE_SEPARATOR, r);
        result.put(RawDataExportSettings.ENCODING, r);
        result.put(RawDataExportSettings.COLUMN_DELIMITER, r);
        result.put(RawDataExportSettings.TEXT_DELIMITER, r);
        result.put(RawDataExportSettings.DECIMAL_DELIMITER, r);

        // The absolute-path setting is tied to the two formats that write a syntax file, R and
        // SPSS.
        r = ValidationResult.of(format == RawDataExportFormat.R_CSV || format == RawDataExportFormat.SPSS_CSV,
                "Absolute Pfade können nur bei R- und SPSS-Exporten genutzt werden");
        result.put(RawDataExportSettings.ABSOLUTE_PATH, r);

        // Exporting online calls without a rating is tied to including pending evaluations.
        r = ValidationResult.of(RawDataExportSettings.INCLUDE_PENDING.getBoolean(settingsStore),
                "Aufrufe ohne Bewertung können nur exportiert werden, wenn auch unvollständige Bewertungen exportiert werden.");
        result.put(RawDataExportSettings.INCLUDE_ONLINE_SHOWN, r);

        return result;
    }

    @Override
    public ActionTask createTask(ProjectContext contxt, List<Course> selected, TextStore settingStore) {
        /* Ist Ausgabemodus OK? */
        LanguageOverlayStore overlay = new LanguageOverlayStore(settingStore);
        // Values written to the overlay apply only to this export task; a single selection gets no
        // consolidation and one output directory.
        if (isSingleSelection(selected)) {
            /* Einzeldatei benötigt keinen Modus */
            RawDataExportSettings.CONSOLIDATION_MODE.setEnum(overlay, ConsolidationMode.NONE);
            RawDataExportSettings.MERGE_MODE.setEnum(overlay, MergeMode.ONE_DIR);
        }

        /* Wenn unvollständige Lehrveranstaltungen NICHT in Export, dann auch keine Aufrufszahlen */
        if (!RawDataExportSettings.INCLUDE_PENDING.getBoolean(overlay)) {
            // Call counts are switched off whenever incomplete evaluations are excluded.
            RawDataExportSettings.INCLUDE_ONLINE_SHOWN.setBoolean(overlay, false);
        }

        // The target directory is read from the caller's store, not the overlay.
        File target = RawDataExportSettings.OUTPUT_DIRECTORY.getFile(settingStore);
        return RawDataExport.createForSurvey(contxt.getCurrentProject(), selected, overlay, target);
    }

    @Override
    public List<Setting2> getColumns(ProjectContext contxt, List<Course> selected) {
        // A null list, or an empty list that is not the NONE_SELECTION or ALL_SELECTION object
        // itself, shows no settings; the sentinels are compared by identity.
        if (selected == null || (selected.size() == 0 && !(selected == NONE_SELECTION || selected == ALL_SELECTION)))
            return new LinkedList<Setting2>();

        Set<Setting2> ignored = new HashSet<>();
        ignored.add(RawDataExportSettings.COLUMN_FILTERS);
        ignored.add(RawDataExportSettings.BROWSER_FILENAME_PATTERN);
        if (!Initializer.isFeatureAllowed(Feature.PLAUSI))
            ignored.add(RawDataExportSettings.ORIGINAL_DATA_ONLY);

        if (!Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N))
            ignored.add(RawDataExportSettings.INCLUDE_LANGUAGE);

        // With one course the catalog filter and all merge-related settings are hidden.
        if (isSingleSelection(selected)) {
            ignored.add(RawDataExportSettings.CATALOG_FILTER);
            /* Modus ignorieren */
            ignored.add(RawDataExportSettings.CONSOLIDATION_MODE);
            ignored.add(RawDataExportSettings.MERGE_MODE);
            ignored.add(RawDataExportSettings.SUBDIR_FILENAME_PATTERN);
        } else {
            /* dennoch Kataloge ignorieren, wenn Gruppenzuordnung gleich */
            Set<FragenkatalogQuestionCatalog> ids = new HashSet<>();
            // All groups of all selected courses are collected; exactly one distinct group makes
            // the catalog filter unnecessary, while an empty selection keeps it.
            selected.forEach(c -> ids.addAll(c.getAllGroups()));
            if (ids.size() == 1)
                ignored.add(RawDataExportSettings.CATALOG_FILTER);
        }

        // Copies the parameter array so that removing the ignored settings leaves the group's own
        // array untouched and keeps the remaining order.
        List<Setting2> parameter2s = new ArrayList<Setting2>(
                Arrays.asList(RawDataExportSettings.INSTANCE.getParams()));
        parameter2s.removeAll(ignored);
        return parameter2s;
    }

    @Override
    public String getFolderName() {
        return "Rohdaten exportieren";
    }
}
