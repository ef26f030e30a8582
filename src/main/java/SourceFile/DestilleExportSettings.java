/*
 * Declares the settings of the Daten-Destille export as shared static objects, each with a key
 * under export_destille: and a label. Exporters read and write their values through a TextStore.
 * ALL_SETTINGS fixes the full list and its order; getParams returns it and the exporter's column
 * list filters it. INSTANCE is the group object used for that lookup.
 */
package SourceFile;

/**
 * Einstellungen für den Export von Daten-Destille-Dateien.
 */
public class DestilleExportSettings extends ParamGroup2 {

    /**
     * Has no default, so until a path is entered the one-file export yields no file result.
     */
    public static final TextSetting2 filePath = new TextSetting2("export_destille:output_filepath", "Ausgabe: Dateipfad",
            (String) null);
    public static final FileSetting outputDirectory = new FileSetting("export_destille:output_directory",
            "Ausgabe: Zielverzeichnis", null, null);
    /**
     * Defaults to ONE_FILE; for a single selection this value is ignored and ONE_FILE is used.
     */
    public static final EnumSetting2<ExportFileMode> mergeMode = new EnumSetting2<>("export_destille:merge_mode",
            "Ausgabe: Art", ExportFileMode.ONE_FILE, ExportFileMode.class);
    /**
     * Modus der Zusammenführung nach Befragten.
     */
    public static final EnumSetting2<ConsolidationMode> consolidationMode = new EnumSetting2<>("export_destille:consolidation_mode",
            "Ausgabe: Zusammenf\u00fchrung nach Befragten", ConsolidationMode.NONE, ConsolidationMode.class);
    /**
     * The default pattern joins the formatted "project" value and the category or survey key with
     * an underscore. The second function builds its text through FileNameBuilder: the no-extras
     * variant when the application has a database, the list variant otherwise.
     */
    public static final TextSetting2 filenamePattern = new TextSetting2("export_destille:filename_pattern",
            "Ausgabe: Namensmuster der Dateien", (evaluation, language) -> Messages.getDdValueFormatted("project", true) + "_" + Messages.getDdValueFormatted(SettingSupport.categoryOrSurveyKey(evaluation), true),
            evaluation -> {
                if (Application.hasDatabase()) {
                    return FileNameBuilder.buildObjectHelpNoExtras(evaluation, false);
                } else {
                    return FileNameBuilder.buildObjectListHelp(evaluation, false);
                }
            });

    /**
     * Gibt an, ob nur Originaldaten oder plausibilisierte Daten verwendet werden sollen.
     */
    public static final YesNoSetting2 originalDataOnly = new YesNoSetting2("export_destille:original_data",
            "Daten: Nur Originaldaten",
            false, "Gibt an, ob nur Originaldaten oder plausibilisierte Daten verwendet werden sollen.");

    /**
     * Gibt an, ob unvollständige Bewertungen exportiert werden sollen.
     */
    public static final YesNoSetting2 includePending = new YesNoSetting2("export_destille:include_pending",
            "Daten: Unvollst\u00e4ndige Bewertungen exportieren", true);

    public static final YesNoSetting2 includeFreetext = new YesNoSetting2("export_destille:include_freetext",
            "Daten: Freitextantworten exportieren", true);

    public static final YesNoSetting2 includeOtherAnswers = new YesNoSetting2("export_destille:include_other_answers",
            "Daten: Sonstige Antworten exportieren", true);

    public static final VoteCountFilterSetting voteFilters = new VoteCountFilterSetting("export_destille:vote_filters", "Daten: Filterung");

    /**
     * Kataloge, welche exportiert werden sollen
     */
    public static final CatalogListSetting catalogFilter = new CatalogListSetting("export_destille:catalog_filter", "Daten: Katalogfilter");

    /**
     * Befragten-/Gruppendaten nicht exportieren
     */
    public static final YesNoSetting2 excludeParticipantData = new ExcludeParticipantDataSetting("export_destille:exclude_participant_data",
            "Spaltenauswahl: Befragten-/Gruppendaten nicht exportieren", true);

    /**
     * This order is the order in which the settings are offered; a setting missing from this array
     * is never shown as a column.
     */
    private static final Setting2[] ALL_SETTINGS = new Setting2[]{filePath, mergeMode,
            consolidationMode, outputDirectory, filenamePattern,
            originalDataOnly, includePending, includeFreetext, includeOtherAnswers, voteFilters,
            catalogFilter, excludeParticipantData};
    /**
     * Shared group instance; its getParams is the source of DestilleDataExporter's column list.
     */
    static final DestilleExportSettings INSTANCE = new DestilleExportSettings();

    @Override
    public Setting2[] getParams() {
        return ALL_SETTINGS;
    }

    @Override
    public String getDescription() {
        return "Daten-Destille-Einstellungen";
    }

    @Override
    public String shortTitle() {
        return "Daten-Destille";
    }

}
