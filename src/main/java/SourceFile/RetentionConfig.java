/*
 * Converts the exam deletion job's config to and from JSON through JobConfigJson; it adds no
 * fields to JobConfig.
 */
package SourceFile;

public class RetentionConfig extends JobConfig {
    public static RetentionConfig parse(String json) {
        return JobConfigJson.fromJson2(RetentionConfig.class, json);
    }

    static String serialize(RetentionConfig config) {
        return JobConfigJson.toJson2(config, RetentionConfig.class);
    }
}
