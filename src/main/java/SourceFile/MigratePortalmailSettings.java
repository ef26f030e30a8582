/*
 * The migrate body is empty, so running this migration changes no table. Only its name and date
 * take part in migration ordering.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MigratePortalmailSettings  extends Migration {
    @Override
    public String getName() {
        return "migrate_portalmail_settings";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2021, Calendar.JUNE, 3, 16, 0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext) {
    }


}
