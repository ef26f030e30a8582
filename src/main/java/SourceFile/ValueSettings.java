/*
 * Job config holding only a version string, read from and written to JSON through JobConfigJson.
 */
package SourceFile;

public class ValueSettings extends JobConfig {
    public String version;

    public static ValueSettings fromConfig(String json) {
        return JobConfigJson.fromJson2(ValueSettings.class, json);
    }

    public static String toConfig(ValueSettings settings) {
        return JobConfigJson.toJson2(settings, ValueSettings.class);
    }
}
