/*
 * JSON-stored settings of the expired-evaluations job. Recipients and months are kept here;
 * subject and body are kept in the inherited title and folderName fields. fromJson and toJson both
 * go through JobConfigJson with this class, so the editor panel writes the same shape the job type
 * reads.
 */
package SourceFile;

import java.util.List;

/**
 * Stored configuration of the notice on expired evaluations, serialized as JSON. Subject and body
 * are kept in title and folderName.
 */
public class ExpiredEvalsConfig extends JobConfig {

    /**
     * Recipient addresses of the notice.
     */
    public List<String> recipients;

    /**
     * Months by which an evaluation's end date must be exceeded before it is listed.
     */
    public Integer months;

    public static ExpiredEvalsConfig fromJson(String json) {
        // Either field may be null after parsing; the job type then uses an empty recipient list
        // and zero months.
        return JobConfigJson.fromJson2(ExpiredEvalsConfig.class, json);
    }

    public static String toJson(ExpiredEvalsConfig config) {
        return JobConfigJson.toJson2(config, ExpiredEvalsConfig.class);
    }
}
