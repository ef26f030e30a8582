/*
 * Settings section that holds the single output path option for the internal error export;
 * InternalErrorExportAction.createTask reads it from the report context.
 */
package SourceFile;

public class InternalErrorExportSettings extends SettingsSection {
    /**
     * Defaults to null, which createTask treats like an empty path.
     */
    public static final TextSetting2 OUTPUT_FILEPATH = new TextSetting2("export_internal_error:output_filepath", "Ausgabe: Dateipfad", (String) null);

    private static final Setting2[] OPTIONS = {OUTPUT_FILEPATH};
    private static final InternalErrorExportSettings INSTANCE = new InternalErrorExportSettings();

    @Override
    public Setting2[] getParams() {
        return OPTIONS;
    }

    @Override
    public String getDescription() {
        return "Interne Fehler exportieren";
    }

    @Override
    public String shortTitle() {
        return "Interne Fehler exportieren";
    }
}
