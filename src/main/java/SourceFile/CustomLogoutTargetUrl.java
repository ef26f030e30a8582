/*
 * Migration that makes sure the result parameter for the custom-logout-target-url feature reads
 * "ja" on the storage evaluation of fachid 1. It runs only if at least one of the STUD_IP, MOODLE
 * or CAMPUS_NET features is allowed for the connection. It first finds the storage evaluation id
 * and the database's current timestamp. It then reads the current value and either updates a
 * differing value or inserts a new row, stamping lastmodified with that timestamp.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * Setzt das Feature-Flag für eine eigene Logout-Ziel-URL in den Result-Params auf "ja".
 */
public class CustomLogoutTargetUrl extends Migration {

    public static final Logger logger = Logger.getLogger(CustomLogoutTargetUrl.class.getName());

    @Override
    public String getName() {
        return "custom_logout_target_url";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2021,Calendar.APRIL,12,16,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {

        // Only when all three checks fail is none of these integrations allowed, and then nothing
        // is changed.
        if (!Initializer.isFeatureAllowedFor(connection, Feature.STUD_IP)
                && !Initializer.isFeatureAllowedFor(connection, Feature.MOODLE)
                && !Initializer.isFeatureAllowedFor(connection, Feature.CAMPUS_NET))
            return;

        int evalId;
        // A missing storage evaluation aborts the migration with IllegalStateException before
        // anything is written.
        try (ResultSet rst = executeQuery3(connection, dialect, "SELECT id FROM evaluation WHERE name='storage' AND fachid=1 AND globalevalid IS NULL"  )) {
            if (rst.next())
                evalId = rst.getInt(1);
            else
                throw new IllegalStateException("Konnte storage eval nicht finden");
        }

        // aktuellen Timestamp auslesen
        Timestamp now;
        // The timestamp comes from the database through the dialect's SQL, not from the JVM clock.
        try (ResultSet rst = executeQuery3(connection,dialect,  dialect.currentTimestampSql())) {
            if (rst.next())
                now = rst.getTimestamp(1);
            else
                throw new IllegalStateException("could not query DB for current timestamp");
        }

        String keyword = FeatureOptions.featureKey(Feature.CUSTOM_LOGOUT_TARGET_URL);
        String currentValue = null;
        try (ResultSet rst2 = executeQuery3(connection,dialect, "SELECT value FROM resultparam WHERE keyrep='"+keyword+"' AND lang='de' AND idx=0 AND evalid="+evalId)) {
            if (rst2.next()) {
                currentValue = rst2.getString(1);
            }
        }

        // Three cases: an existing value other than "ja" is overwritten; an existing "ja" leaves
        // the row untouched; no row at all leads to the insert below.
        if (currentValue != null && !currentValue.equals("ja")) {
            String sql = "UPDATE resultparam SET value='ja', lastmodified=? WHERE keyrep=? AND lang='de' AND idx=0 AND evalid=?";
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setTimestamp(1, now);
                stmt.setString(2, keyword);
                stmt.setInt(3, evalId);
                stmt.executeUpdate();
            }
        }
        else {
            if (currentValue == null) {
                String sql = "INSERT INTO resultparam (keyrep, lang, idx, value, evalid, mimetype, binaryvalue, lastmodified) VALUES (?, 'de', 0, 'ja', ?, NULL, NULL, ?)";
                try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                    stmt.setString(1, keyword);
                    stmt.setInt(2, evalId);
                    stmt.setTimestamp(3, now);
                    stmt.executeUpdate();
                }
            }
        }

    }
}
