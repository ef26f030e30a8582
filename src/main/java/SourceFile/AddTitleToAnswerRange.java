/*
 * Adds a nullable VARCHAR(100) title column to both antwortrange and antwortrangei18n with two
 * unconditional ALTER TABLE statements, leaving every existing row without a title.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * add column title to answerrange and answerrangeI18n
 */
public class AddTitleToAnswerRange extends Migration {

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "addtitletoanswerrange";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2014, Calendar.JUNE, 4, 17, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect,
            MigrationContext context) throws SQLException {
        // Nothing here fills the new columns, so each stays null until later code writes a title.
        executeUpdate3(connection, dialect,
                "ALTER TABLE antwortrange ADD COLUMN title VARCHAR(100)");
        executeUpdate3(connection, dialect,
                "ALTER TABLE antwortrangei18n ADD COLUMN title VARCHAR(100)");
    }

}
