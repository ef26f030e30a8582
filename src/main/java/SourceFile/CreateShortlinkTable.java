/*
 * Migration that creates the shortlink table, which maps a short name to an optional URL infix and
 * an optional token. It then removes a trailing "app" from the portal.url property of fachid 1.
 * Every SQL string passes through dialect.applyRules before it runs, and the work is committed
 * explicitly at the end. On connections that Initializer reports as Unizensus connections it does
 * nothing.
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

import org.jetbrains.annotations.NonNls;

public class CreateShortlinkTable extends Migration {

    @Override
    @NonNls
    public String getName() {
        return "shortlink_table";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2013, Calendar.APRIL, 15, 13 ,0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // Returning here skips both the table creation and the property update, and also the
        // commit.
        if (Initializer.isUnizensusConnection(connection))
            return;

        String data = "CREATE TABLE shortlink ("
                    + " shortname VARCHAR(60) NOT NULL,"
                    + " urlinfix VARCHAR NULL,"
                    + " token VARCHAR NULL,"
                    + " CONSTRAINT shortlink_pkey PRIMARY KEY(shortname),"
                    + " CONSTRAINT shortlink_token_ref FOREIGN KEY(token) REFERENCES token)";
        data = dialect.applyRules(data);
        connection.createStatement().executeUpdate(data);


        // portal.url ohne abschließendes "app" speichern
        data = "SELECT value FROM properties WHERE keyrep='portal.url' AND fachid=1";
        data = dialect.applyRules(data);
        try (ResultSet rs = connection.createStatement().executeQuery(data)) {
            if (rs.next()) {
                String strVal = rs.getString(1);
                if (strVal.endsWith("app")) {
                    String updatedUrl = strVal.replaceFirst("app$", "");
                    data = "UPDATE properties SET value=? WHERE keyrep='portal.url' AND fachid=1";
                    data = dialect.applyRules(data);
                    try (PreparedStatement stmt = connection.prepareStatement(data)) {
                        stmt.setString(1, updatedUrl);
                        stmt.executeUpdate();
                    }
                }
            }
        }
        connection.commit();
    }
}
