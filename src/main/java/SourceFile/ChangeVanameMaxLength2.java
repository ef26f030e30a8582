/*
 * Applies the VARCHAR(200) type to veranstaltung.name a second time, under its own name and a
 * later date, through the dialect's createIndex helper.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * Applies the maximum length of 200 chars to Veranstaltung.name once more.
 */
public class ChangeVanameMaxLength2 extends Migration {

    public static final Logger logger = Logger.getLogger(ChangeVanameMaxLength2.class.getName());

    @Override
    public String getName() {
        return "change_vaname_maxlength2";
    }

    @Override
	public Date getDate() {
        return new GregorianCalendar(2016, Calendar.MAY, 28, 15, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        // The arguments match those in ChangeVanameMaxLength, so running both migrations leaves
        // the column with the same type.
        dialect.createIndex(connection, "veranstaltung", "name", "VARCHAR(200)"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
