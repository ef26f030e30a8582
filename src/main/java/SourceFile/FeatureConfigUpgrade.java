/*
 * Defines a named, dated migration step whose migrate method makes no database changes on any
 * connection.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FeatureConfigUpgrade extends Migration {
    @Override
    public String getName() {
        return "usrchg_feature_config";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2021,Calendar.MARCH,18,16,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) {
        //intentionally empty
    }
}
