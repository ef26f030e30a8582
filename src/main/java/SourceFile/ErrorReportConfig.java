/*
 * Stores the error report recipients as errorUsers and converts the config to and from JSON
 * through JobConfigJson.
 */
package SourceFile;

import java.util.List;

public class ErrorReportConfig extends JobConfig {

    public List<String> errorUsers;

    public static ErrorReportConfig fromJson(String json) {
        return JobConfigJson.fromJson2(ErrorReportConfig.class, json);
    }

    public static String toJson(ErrorReportConfig config) {
        return JobConfigJson.toJson2(config, ErrorReportConfig.class);
    }
}
