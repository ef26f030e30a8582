/*
 * JSON-backed settings of the return-rate report job as read by ResponseRatePanel and
 * ResponseRateTask: recipient addresses, selected survey ids, the per-survey text and an optional
 * sort order, where null leaves the survey list unsorted.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ResponseRateSettings extends JobConfig {

    List<String> mailAddresses;

    List<Integer> surveyIds;

    String reportType;

    @Nullable
    Integer sortOrder;

    public static ResponseRateSettings fromJson(String s) {
        return JobConfigJson.fromJson2(ResponseRateSettings.class, s);
    }

    static String toJson(ResponseRateSettings settings) {
        return JobConfigJson.toJson2(settings, ResponseRateSettings.class);
    }

}
