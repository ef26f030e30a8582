/*
 * Rewrites the config column of serverjob rows for two job class names, replacing number wrappers
 * with the bare number. migrate reads each matching row, passes its config through unwrapValue
 * with the expected wrapper class, and writes the result back by id. The same two prepared
 * statements serve both job classes; only the classname parameter is rebound between the two
 * passes.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * deal with the config of server jobs
 *
 */
public class JobConfigMigration extends Migration {

    @Override
    public String getName() {
        return "convert_job_configs";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2022, Calendar.APRIL, 6, 13, 0).getTime());
    }

    /**
     * for config values stored as a wrapper of the form
     * {"class":"java.lang.X","value":N}, keep only the number
     *
     * @param value the wrapped value
     * @param cls   the class of the wrapped value
     */
    public static String unwrapValue(String value, Class<?> cls) {
        // Values that Stuff.isEmpty reports as empty are returned unchanged, before the class
        // check.
        if (Stuff.isEmpty(value)) {
            return value;
        }
        String canonicalName = cls.getCanonicalName();
        // Only classes whose canonical name contains java.lang. are accepted; others raise
        // IllegalArgumentException.
        if (!canonicalName.contains("java.lang.")) {
            throw new IllegalArgumentException("specify a class type from package java.lang");
        }
        // Every wrapper occurrence is replaced by its captured digits, e.g.
        // {"class":"java.lang.Integer","value":42} becomes 42; surrounding text is kept, and
        // values that are not plain digits, such as negative numbers, do not match and stay
        // wrapped.
        return value.replaceAll("\\{\"class\":\"" + canonicalName.replaceAll(".", "\\.")
                + "\",\"value\":(\\d+)\\}", "$1");
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // serverjob
        PreparedStatement select;
        PreparedStatement update;
        select = prepare(connection, dialect, "SELECT id, config FROM serverjob WHERE classname=?");
        update = prepare(connection, dialect, "UPDATE serverjob SET config=? WHERE id=?");
        // person_tokens configs hold Integer wrappers; every matching row is updated, even when
        // unwrapValue changed nothing.
        select.setString(1, "person_tokens");
        try (ResultSet rs = select.executeQuery()) {
            while (rs.next()) {
                int id = rs.getInt("id");
                String cfg = rs.getString("config");
                String conv = unwrapValue(cfg, Integer.class);
                update.setString(1, conv);
                update.setInt(2, id);
                update.executeUpdate();
            }
        }
        // Rebinding parameter 1 reuses the select for ezaf_zipped_results, whose configs hold Long
        // wrappers.
        select.setString(1, "ezaf_zipped_results");
        try (ResultSet rs = select.executeQuery()) {
            while (rs.next()) {
                int id = rs.getInt("id");
                String cfg = rs.getString("config");
                String conv = unwrapValue(cfg, Long.class);
                update.setString(1, conv);
                update.setInt(2, id);
                update.executeUpdate();
            }
        }
    }
}
