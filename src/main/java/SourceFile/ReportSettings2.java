/*
 * JSON-backed job settings holding mail addresses, survey ids and a free-form JSONObject,
 * converted to and from JSON through JobConfigJson.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import java.util.List;

public class ReportSettings2 extends JobConfig {

    public List<String> emails;

    public List<Integer> surveyIds;

    public JSONObject jsonData;

    public static ReportSettings2 fromJson(String s) {
        return JobConfigJson.fromJson2(ReportSettings2.class, s);
    }

    public static String toJson(ReportSettings2 task) {
        return JobConfigJson.toJson2(task, ReportSettings2.class);
    }

}
