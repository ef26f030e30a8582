/*
 * Drops the vatoken table after removing its two named constraints through the dialect.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RemoveVatokenTableMigration extends Migration {


    @Override
    public String getName() {
        return "remove_vatoken_table";
    }


    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.APRIL, 23, 15, 30).getTime();
    }


    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
        // Both constraints are removed before DROP TABLE runs.
        sqlDialect.dropConstraintIfExists(connection, "vatoken", "vatoken_veranstaltung_ref");
        sqlDialect.dropConstraintIfExists(connection, "vatoken", "va_used_valid");
        executeUpdate3(connection, sqlDialect, "DROP TABLE vatoken");
    }


}
