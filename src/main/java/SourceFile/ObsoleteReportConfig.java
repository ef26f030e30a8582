/*
 * Stores the inactive-accounts report settings (recipient list, inactivity count and LDAP check
 * flag) and converts them to and from JSON via JobConfigJson.
 */
package SourceFile;

import java.util.List;

public class ObsoleteReportConfig extends JobConfig {

    public List<String> userNames;
    public Integer inactiveDays;
    public Boolean checkLdap;

    public static ObsoleteReportConfig fromJson(String json) {
        return JobConfigJson.fromJson2(ObsoleteReportConfig.class, json);
    }

    public static String toJson(ObsoleteReportConfig config) {
        return JobConfigJson.toJson2(config, ObsoleteReportConfig.class);
    }
}
