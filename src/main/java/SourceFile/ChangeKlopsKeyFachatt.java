/*
 * Moves each per-fach value stored under properties keyrep 'free.1' on a Klops database into a
 * fachatt row under the KLOPS API key setting, logs how many rows were inserted, and then deletes
 * those properties rows.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Moves the API keys from properties to fachatt.
 */
public class ChangeKlopsKeyFachatt extends Migration {

    public static final Logger logger = Logger.getLogger(ChangeKlopsKeyFachatt.class.getName());

    @Override
    @NonNls
    public String getName() {
        return "change_klopskey_fachatt";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2021, Calendar.MAY, 26, 12, 15)).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException{
        if (!Initializer.isKlopsConnection(con)){
            return;
        }
        // move to fachatt
        PreparedStatement adder = prepare(con, dialect, "INSERT INTO fachatt (id, attid, att) VALUES (?,?,?)");
        // The attribute ID is the same for every inserted row, so it is bound once and only the
        // fach ID and value change per insert.
        adder.setString(2, SettingKey.KLOPS_API_KEY.getKey());

        int moved = 0;
        ResultSet resultSet = executeQuery3(con, dialect, "SELECT value, fachid FROM properties WHERE keyrep = 'free.1'");
        while (resultSet.next()){
            String value = resultSet.getString(1);
            adder.setInt(1, resultSet.getInt(2));
            adder.setString(3, value);
            // executeUpdate returns the number of inserted rows, so moved counts rows actually
            // added for the log line.
            moved += adder.executeUpdate();
        }
        logger.log(Level.INFO, "moved " + moved + " API keys");

        // delete from properties
        executeUpdate3(con, dialect, "DELETE FROM properties WHERE keyrep = 'free.1'");
    }
}
