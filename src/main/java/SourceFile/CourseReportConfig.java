/*
 * Holds the course report settings (recipients, selected scores, label text and an optional
 * new-scores value) and converts them to and from JSON through JobConfigJson.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CourseReportConfig extends JobConfig {

    public List<String> courseUsers;
    public List<Integer> scores;
    public String label;

    /**
     * Null when no value is stored, in which case the editor leaves the sort index unchanged.
     */
    @Nullable
    public Integer newScores;

    public static CourseReportConfig fromJson(String json) {
        return JobConfigJson.fromJson2(CourseReportConfig.class, json);
    }

    public static String toJson(CourseReportConfig config) {
        return JobConfigJson.toJson2(config, CourseReportConfig.class);
    }
}
