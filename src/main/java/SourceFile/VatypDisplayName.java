/*
 * Sets vatyp.displayname to the empty string on every row where it equals name, in a single
 * UPDATE.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * Clears the display names that are equal to the name.
 */
public class VatypDisplayName extends Migration {

    private static final Logger logger = Logger.getLogger(VatypDisplayName.class.getName());

    @Override
	public String getName() {
        return "vatyp_displayname_2";
    }

    @Override
	public Date getDate() {
        return new GregorianCalendar(2014, Calendar.MARCH, 21, 17, 0).getTime();
    }

    @Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Rows with a different display name are untouched. A row where either column is NULL
        // fails the equality test and stays as it is.
        executeUpdate3(connection, dialect, "UPDATE vatyp SET displayname='' WHERE displayname=name");  //$NON-NLS-1$
    }
}
