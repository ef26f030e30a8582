/*
 * Adds the title column to antwortrange and antwortrangei18n only where it is missing. Each table
 * is checked separately through dialect.columnExists, so a database with one, both or neither
 * column ends up with both.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddTitleToAnswerRangeFixQ14 extends Migration {

    @Override
    public String getName() {
        return "addtitletoanswerrangefixq14";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.DECEMBER, 6, 16, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // if not columns exists in fix database setup -> add column
        if(!dialect.columnExists(connection, "antwortrange", "title")) {
            executeUpdate3(connection, dialect,
                    "ALTER TABLE antwortrange ADD COLUMN title VARCHAR(100)");
        }
        // The second table is checked on its own, so a database where only antwortrange already
        // has title still gets the column on antwortrangei18n.
        if(!dialect.columnExists(connection, "antwortrangei18n", "title")) {
            executeUpdate3(connection, dialect,
                    "ALTER TABLE antwortrangei18n ADD COLUMN title VARCHAR(100)");
        }

    }
}
