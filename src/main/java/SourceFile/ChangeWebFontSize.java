/*
 * Changes the FONT_SIZE result parameter from '0.8' to '1.00' in every resultparam row that holds
 * exactly that value.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Replace old font size with new one.
 */
public class ChangeWebFontSize extends Migration {
    @Override
    public String getName() {
        return "change_web_fontsize";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.NOVEMBER, 26, 15, 30).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext)
        throws SQLException {
        // Both values are literals in the SQL and only the key is bound, so rows with any other
        // font size stay unchanged.
        PreparedStatement pst = prepare(connection, dialect, "UPDATE resultparam SET value='1.00' WHERE keyrep=? AND value='0.8'"); //$NON-NLS-1$

        pst.setString(1, "FONT_SIZE"); //$NON-NLS-1$
        pst.executeUpdate();
    }
}
