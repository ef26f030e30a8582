package SourceFile;

import com.github.openjson.JSONObject;

import java.util.List;

import one.util.streamex.StreamEx;

/**
 * JSON-backed config of the overall evaluation send job. fromJson parses the stored string and
 * moves the older top-level fields reportMode, outputFormat and itemIds into entries of the
 * settings object, clearing each one, so later code reads only settings. toJson writes the object
 * back.
 */
public class OverallEvaluationParams extends JobConfig {
 public Integer outputFormat;
 public Integer reportMode;
 public List<Integer> itemIds;
 public List<String> labels;
 public List<Integer> categoryIds;
 public String languageCode;
 public JSONObject settings;

 public static OverallEvaluationParams fromJson(String str) {
  OverallEvaluationParams params = JobConfigJson.fromJson2(OverallEvaluationParams.class, str);
  // Ensures callers and the migration below always have a non-null settings object.
  if (params.settings == null) {
   params.settings = new JSONObject();
  }
  // Moves legacy top-level values into the settings object
  if (params.reportMode != null) {
   JsonParamStore store = new JsonParamStore(params.settings, null);
   // The report mode becomes a boolean that is true only when it equals the weight of
   // DataSourceType.NORMAL.
   OverallEvaluationSettings.originalData.setValue(store, params.reportMode.intValue() == DataSourceType.NORMAL.getWeight());
   params.reportMode = null;
  }
  if (params.outputFormat != null) {
   JsonParamStore store = new JsonParamStore(params.settings, null);
   OverallEvaluationSettings.outputFormat.setValue(store, ResultFormat.fromCode(params.outputFormat.intValue()));
   params.outputFormat = null;
  }
  if (params.itemIds != null) {
   JsonParamStore store = new JsonParamStore(params.settings, null);
   // Catalogs whose loaded record has no id are dropped before the list is stored.
   List<FragenkatalogQuestionCatalog> catalogs = StreamEx.of(params.itemIds).map(num -> FragenkatalogQuestionCatalog.loadFromDB2(num)).remove(catalog -> catalog.getRecordId() == null).toList();
   OverallEvaluationSettings.catalogFilter.setValue(store, catalogs);
   params.itemIds = null;
  }
  return params;
 }

 public static String toJson(OverallEvaluationParams params) {
  return JobConfigJson.toJson2(params, OverallEvaluationParams.class);
 }
}
