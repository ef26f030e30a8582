/*
 * Registers the migration named change_traviso_storage with its date, but migrate makes no
 * database change.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class ChangeTravisoStorage extends Migration {

    @Override
    @NonNls
    public String getName() {
        return "change_traviso_storage";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2017, Calendar.OCTOBER, 22, 19, 0).getTime();
    }

    /**
     * migrate neither touches the connection nor declares SQLException.
     */
    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) {
        // nothing to migrate
    }
}
