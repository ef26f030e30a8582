/*
 * Changes the allowed range of questionnare.type by dropping the questionnaire_type_valid check
 * and adding it again with bounds 0 to 6.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class AddQuestTypeBackup extends Migration
{
    private static final Logger logger = Logger.getLogger(AddQuestTypeCustom.class.getName());

    @Override
    public String getName()
    {
        return "add_quest_type_backup";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2014, Calendar.JUNE, 6, 10, 21).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        // The constraint name is spelled questionnaire while the table is questionnare, and both
        // must stay as written. These statements go straight through createStatement instead of
        // executeUpdate3.
        connection.createStatement().executeUpdate("ALTER TABLE questionnare DROP CONSTRAINT questionnaire_type_valid");
        connection.createStatement().executeUpdate("ALTER TABLE questionnare ADD CONSTRAINT questionnaire_type_valid CHECK ((type >= 0) AND (type <= 6))");
    }
}
