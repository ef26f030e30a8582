/*
 * JSON-stored settings of the problematic jobs report, read and written through JobConfigJson with
 * this class as the type.
 */
package SourceFile;

import java.util.List;

/**
 * Stored configuration of the report on problematic jobs, serialized as JSON. Subject and body are
 * kept in title and folderName.
 */
public class ProblematicJobsConfig extends JobConfig {

    /**
     * Recipient addresses of the report.
     */
    public List<String> recipients;

    /**
     * Whether the accounts of the evaluation's sub-area receive the report as well.
     */
    public Boolean notifyUsers;

    /**
     * The notifier treats a null recipient list as empty and a null notifyUsers as false.
     */
    public static ProblematicJobsConfig fromJson(String json) {
        return JobConfigJson.fromJson2(ProblematicJobsConfig.class, json);
    }

    public static String toJson(ProblematicJobsConfig config) {
        return JobConfigJson.toJson2(config, ProblematicJobsConfig.class);
    }
}
