/*
 * Empties indikatorvalue and adds the integer columns bestval and worstval, both NOT NULL with no
 * default.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CorrectIndicatorValue extends Migration {
    @Override
    public String getName() {
        return "correctindicatorvalue";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.AUGUST, 18, 19, 0).getTime();
    }

    /**
     * The delete runs first so that no existing row lacks a value for the new columns; common
     * databases reject a NOT NULL column without a default on a filled table.
     */
    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // Werte löschnen
        executeUpdate3(con, dialect, "DELETE FROM indikatorvalue");
        // Spalte für den besten Wert hinzufügen
        executeUpdate3(con, dialect, "ALTER TABLE indikatorvalue ADD COLUMN bestval INT NOT NULL");
        // Spalte für den schlechtesten Wert hinzufügen
        executeUpdate3(con, dialect, "ALTER TABLE indikatorvalue ADD COLUMN worstval INT NOT NULL");

    }
}
