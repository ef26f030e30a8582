/*
 * Adds a boolean tutor column to questionblock and marks every block false. It then marks as true
 * the child blocks that hold a typ 4 question at reihenfolge 1 whose own tutor value is 1. Finally
 * it hands the column to the dialect for its default and not-null settings.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * add column questionblock.tutor
 */
public class AddTutorToQb extends Migration {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "addtutortoqb";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2013, Calendar.JULY, 28, 12, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect,
            MigrationContext context) throws SQLException {
        executeUpdate3(connection, dialect,
                "ALTER TABLE questionblock ADD COLUMN tutor BOOLEAN");

        // All rows get false first so that the later not-null setting finds no null values; the
        // second update then overrides only the matching blocks.
        PreparedStatement init1 = prepare(connection, dialect,
                "UPDATE questionblock SET tutor=?");
        init1.setBoolean(1, false);
        init1.executeUpdate();

        PreparedStatement init2 = prepare(
                connection,
                dialect,
                "UPDATE questionblock SET tutor=? WHERE parentid IS NOT NULL AND id IN ( SELECT questionblockid FROM frage WHERE typ=4 AND reihenfolge=1 AND tutor=1 )");
        init2.setBoolean(1, true);
        init2.executeUpdate();

        dialect.setDefaultZeroNotNull(connection, "questionblock", "tutor",
                "BOOLEAN");
    }

}
