/*
 * Adds a two-character preflang column to the person table through the dialect helper, with the
 * default value de.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class PrefLangPerson extends Migration
{
    private static final Logger logger = Logger.getLogger(PrefLangPerson.class.getName());

    @Override
    public String getName()
    {
        return "preflang_person";
    }

    @Override
    public Date getDate()
    {
        return new GregorianCalendar(2014, Calendar.FEBRUARY, 13, 17, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext migrationContext) throws SQLException
    {
        // The default is passed as bare text, and the width of 2 matches a two-letter language
        // code such as de.
        sqlDialect.addColumnWithDefault(connection, "person", "preflang", "VARCHAR(2)", "de");
    }
}
