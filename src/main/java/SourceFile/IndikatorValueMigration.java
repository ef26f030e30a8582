/*
 * Restructures the indikatorvalue table by removing every row, dropping the maxrawid column and
 * adding the timerep and layer columns, both NOT NULL; the four statements run in this order
 * through executeUpdate3.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * migration for table indikatorvalue
 *
 */
public class IndikatorValueMigration extends Migration {
    public static final Logger LOG = Logger.getLogger(IndikatorValueMigration.class.getName());

    @Override
    @NonNls
    public String getName() {
        return "convert_indikatorvalue";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2019, Calendar.APRIL, 29, 16, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Emptying the table first means the two NOT NULL columns, which have no default, are
        // added with no existing rows to fill; all earlier values are lost.
        executeUpdate3(conn, dialect, "DELETE FROM indikatorvalue");
        executeUpdate3(conn, dialect, "ALTER TABLE indikatorvalue DROP COLUMN maxrawid");
        executeUpdate3(conn, dialect, "ALTER TABLE indikatorvalue ADD COLUMN timerep TIMESTAMP NOT NULL");
        executeUpdate3(conn, dialect, "ALTER TABLE indikatorvalue ADD COLUMN layer INT NOT NULL");
    }
}
