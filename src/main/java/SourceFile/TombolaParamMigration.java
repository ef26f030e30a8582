/*
 * Moves tombola texts from web boxes into resultparam rows. migrate first deletes the web boxes
 * linked to the page Tombola-Announce. It then reads every web box text on TombolaPage into
 * TombolaEntry objects and writes each entry's title and content as two resultparam rows keyed by
 * TomboSettings. Only after that does it delete those web boxes, so the texts are still there when
 * the inserts run. SQLException is rethrown unchecked.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import one.util.streamex.StreamEx;

public class TombolaParamMigration extends Migration {
    @Override
    public String getName() {
        return "tombola2param";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018, Calendar.MAY, 2, 15, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) {
        try {
            // first delete all old tombola announce WebBoxes
            try (ResultSet rs = executeQuery3(connection, dialect,
                "SELECT DISTINCT wb.webboxid " +
                    " FROM webboxi18n wb, evalpagetowebbox p " +
                    " WHERE p.webboxid = wb.webboxid " +
                    " AND p.page = 'Tombola-Announce'")) {
                // deleteTombolaWebbox removes each web box id from three tables while this result
                // set is still open.
                while (rs.next()) {
                    deleteTombolaWebbox(connection, dialect, rs.getInt(1));
                }
            }

            // now 'migrate' the data
            List<TombolaEntry> entries = new ArrayList<>();

            // The rows are buffered in a list, so this result set is closed before the inserts and
            // deletions run on the same connection.
            try (ResultSet rs = executeQuery3(connection, dialect,
                "SELECT p.evalid, wb.webboxid, wb.lang, wb.title, wb.content " +
                    " FROM webboxi18n wb, evalpagetowebbox p " +
                    " WHERE p.webboxid = wb.webboxid " +
                    " AND p.page = 'TombolaPage'")) {
                while (rs.next()) {
                    TombolaEntry entry = new TombolaEntry();
                    entry.evalId = rs.getInt("evalid");
                    entry.webboxId = rs.getInt("webboxid");
                    entry.lang = rs.getString("lang");
                    entry.title = rs.getString("title");
                    entry.content = rs.getString("content");

                    entries.add(entry);
                }
            }

            // A single timestamp queried from the database becomes lastmodified for every inserted
            // row.
            Timestamp ts = Initializer.getDbmsConfig().queryTimestamp(connection);
            try (PreparedStatement insertStatement = prepare(connection, dialect,
                "INSERT INTO resultparam (keyrep,evalid,lang,idx,value,mimetype,binaryvalue,lastmodified) VALUES (?,?,?,0,?,null,null,?)")) { //$NON-NLS-1$

                // Parameters 2, 3 and 5 are set once per entry, while the key and the value change
                // between the two executions. Each entry therefore yields a title row and a
                // content row, both with idx 0.
                for (TombolaEntry entry : entries) {
                    insertStatement.setInt(2, entry.evalId);
                    insertStatement.setString(3, entry.lang);
                    insertStatement.setTimestamp(5, ts);

                    insertStatement.setString(1, TomboSettings.TOMBO_TITLE.getKey());
                    insertStatement.setString(4, Stuff.toParamValue(entry.title));
                    insertStatement.execute();

                    insertStatement.setString(1, TomboSettings.TOMBO_CONTENT.getKey());
                    insertStatement.setString(4, Stuff.toParamValue(entry.content));
                    insertStatement.execute();
                }
            }

            // now actually delete the data
            for (Integer webBoxId : StreamEx.of(entries).map(entry -> entry.webboxId).distinct().toList()) {
                // distinct avoids deleting the same web box again when it has entries in several
                // languages.
                deleteTombolaWebbox(connection, dialect, webBoxId.intValue());
            }
        } catch (SQLException sqle) {
            // The SQLException propagates unchanged even though migrate declares no checked
            // exception.
            throw rethrow(sqle);
        }
    }

    /**
     * Deletes the page links first, then the i18n texts, then the webbox row itself, so rows that
     * refer to the web box are removed before it.
     */
    private void deleteTombolaWebbox(final Connection connection, final SqlDialect dialect, final int webBoxId)
        throws SQLException {
        try (PreparedStatement statement = prepare(connection, dialect, "DELETE FROM evalpagetowebbox WHERE webboxid=?")) { //$NON-NLS-1$
            statement.setInt(1, webBoxId);
            statement.execute();
        }
        try (PreparedStatement statement = prepare(connection, dialect, "DELETE FROM webboxi18n WHERE webboxid=?")) { //$NON-NLS-1$
            statement.setInt(1, webBoxId);
            statement.execute();
        }
        try (PreparedStatement statement = prepare(connection, dialect, "DELETE FROM webbox WHERE id=?")) { //$NON-NLS-1$
            statement.setInt(1, webBoxId);
            statement.execute();
        }
    }

    // rethrows the given throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
