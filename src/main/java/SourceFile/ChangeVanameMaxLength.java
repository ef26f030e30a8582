/*
 * Sets the type of the veranstaltung.name column to VARCHAR(200) by passing the table, the column
 * and the type to the dialect's createIndex helper.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * Veranstaltung.name gets a maximum length of 200.
 */
public class ChangeVanameMaxLength extends Migration {

    public static final Logger logger = Logger.getLogger(ChangeVanameMaxLength.class.getName());

    @Override
    public String getName() {
        return "change_vaname_maxlength";
    }

    @Override
	public Date getDate() {
        return new GregorianCalendar(2016, Calendar.MAY, 15, 14, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        // All schema work is left to the dialect, so how the type change is carried out depends on
        // the SqlDialect passed in.
        dialect.createIndex(connection, "veranstaltung", "name", "VARCHAR(200)"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
