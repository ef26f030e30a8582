/*
 * JSON-backed config of the raw data send job. It holds the selected course id, the recipient
 * labels and the exporter settings object, read and written through JobConfigJson with no
 * migration.
 */
package SourceFile;

import com.github.openjson.JSONObject;

import java.util.List;

public class RawDataParams extends JobConfig {
 public List<String> labels;
 public Integer categoryId;
 public JSONObject settings;

 public static RawDataParams fromJson(String str) {
  return JobConfigJson.fromJson2(RawDataParams.class, str);
 }

 public static String toJson(RawDataParams params) {
  return JobConfigJson.toJson2(params, RawDataParams.class);
 }
}
