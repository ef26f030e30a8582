/*
 * Setting that reads the distribution type and bypasses the generic stored-setting lookup until
 * the DistTypeParamConversion migration is recorded.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;

class DistributionTypeSetting extends EnumSetting2 {

    DistributionTypeSetting(String key, String description, SurveyType2 defaultValue, Class enumClass) {
        super(key, description, defaultValue, enumClass);
    }

    public SurveyType2 readDistributionType(TextStore textStore) {
        // Before that migration the value comes straight from the PROPERTIES row with keyrep
        // distribution.type and fachid 1; no row gives null.
        if (!DatabaseSchema.isMigrationRecorded(new DistTypeParamConversion())) {
            // fall back to direct read
            try (AbstractQuery q = Initializer.getDbmsConfig().prepare(
                    "SELECT value FROM PROPERTIES WHERE keyrep='distribution.type' AND fachid=1")) {
                ResultSetWrapper rs = q.executeQuery();
                return rs.next() ? SurveyType2.fromDbId(rs.getString(1)) : null;
            }
        }
        return (SurveyType2) super.getEnum(textStore);
    }

    @Override
    public Enum getEnum(TextStore textStore) {
        // Sends generic getEnum callers through the same fallback.
        return readDistributionType(textStore);
    }

}
