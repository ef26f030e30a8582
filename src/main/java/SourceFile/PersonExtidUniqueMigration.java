/*
 * Replaces the person table's person_extid_unique constraint with a unique constraint over the
 * pair (extid, fachid), using two ALTER TABLE statements run through executeUpdate3 in a fixed
 * order.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class PersonExtidUniqueMigration
        extends Migration {

    @Override
    @NonNls
    public String getName() {
        return "person_extid";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2014, Calendar.NOVEMBER, 1, 22, 0).getTime();
    }

    @Override
    public void migrate(
            Connection connection,
            SqlDialect sqlDialect,
            MigrationContext migrationContext
    )
            throws SQLException {
        // The drop has to come first because the new constraint reuses the same name; if existing
        // person rows share an (extid, fachid) pair, the second statement cannot succeed.
        executeUpdate3(connection, sqlDialect, "ALTER TABLE person DROP CONSTRAINT "
                + "person_extid_unique");
        executeUpdate3(
                connection,
                sqlDialect,
                "ALTER TABLE person ADD CONSTRAINT person_extid_unique UNIQUE (extid, fachid)"
        );
    }
}
