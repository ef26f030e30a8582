package SourceFile;

import java.util.List;

/**
 * The one-letter fields are stored by name in the job's JSON config.
 */
public class ReminderConfig extends JobConfig {

    // tokens that have already been reminded
    public List<String> a;
    // id of the ReminderTiming
    public Integer b;
    // offset in minutes
    public Long c;
    // whether sends are written to the token mail log
    boolean d = true;

    public static ReminderConfig parse(String json) {
        return JobConfigJson.fromJson2(ReminderConfig.class, json);
    }

    public static String serialize(ReminderConfig config) {
        return JobConfigJson.toJson2(config, ReminderConfig.class);
    }
}
