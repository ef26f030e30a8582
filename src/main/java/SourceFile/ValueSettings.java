package SourceFile;

public class ValueSettings extends ReportSettings {
    /**
     * Generic single-value settings stored as JSON in the job config.
     */
    public String value;

    public static ValueSettings fromJson(String json) {
        return SettingsJson.fromJson2(ValueSettings.class, json);
    }

    public static String toJson(ValueSettings settings) {
        return SettingsJson.toJson2(settings, ValueSettings.class);
    }
}
