/*
 * Performs the work as an update followed by a conditional insert on the properties table, both as
 * prepared statements built through prepare.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * Sets the property studip.refresh.dozwores to false, inserting it if it does not exist yet
 */
public class AddStudipRefreshProp extends Migration {

    private static final Logger LOGGER = Logger.getLogger(AddStudipRefreshProp.class.getName());

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.DECEMBER, 12, 12, 30).getTime();
    }

    @Override
    public String getName() {
        return "add_studip_refresh_prop";
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {

        PreparedStatement s1 = prepare(connection, dialect, "UPDATE properties SET value=? WHERE keyrep=? AND fachid=?");
        // The value column takes text, so String.valueOf(false) writes the string false.
        s1.setString(1, String.valueOf(false));
        s1.setString(2, "studip.refresh.dozwores");
        s1.setInt(3,Area2.ROOT_ID);
        // executeUpdate returns the number of matched rows. A result of 0 means no row exists yet
        // for this key and fachid, so one is inserted. If one or more rows matched, all of them
        // now hold false and no insert happens.
        if (s1.executeUpdate() == 0) {
            PreparedStatement s2 = prepare(connection, dialect, "INSERT INTO properties(value,keyrep,fachid) VALUES(?,?,?)");
            s2.setString(1, String.valueOf(false));
            s2.setString(2, "studip.refresh.dozwores");
            s2.setInt(3,Area2.ROOT_ID);
            s2.executeUpdate();
        }
    }
}
