/*
 * Redefines the questionnaire_type_valid check on questionnare so that type may range from 0 to 5,
 * by dropping the constraint and adding it again.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class AddQuestTypeCustom extends Migration
{
    private static final Logger logger = Logger.getLogger(AddQuestTypeCustom.class.getName());

    @Override
    public String getName()
    {
        return "add_quest_type_custom";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2014, Calendar.APRIL, 28, 12, 11).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        // The drop and the add are two separate plain statements, so between them the column has
        // no range check at all.
        connection.createStatement().executeUpdate("ALTER TABLE questionnare DROP CONSTRAINT questionnaire_type_valid");
        connection.createStatement().executeUpdate("ALTER TABLE questionnare ADD CONSTRAINT questionnaire_type_valid CHECK ((type >= 0) AND (type <= 5))");
    }
}
