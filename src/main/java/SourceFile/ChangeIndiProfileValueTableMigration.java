/*
 * Converts old indicator profile display settings in resultparam into new keys whose values are
 * ValueDisplay or DeviationDisplay database ids. Each block reads the German index-0 rows of one
 * old key, inserts a row under the new key for the same evaluation, and then deletes the old key.
 * One select, one insert and one delete statement are shared by all blocks. Their parameters carry
 * over between blocks, so each block must set every parameter it relies on before executing.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class ChangeIndiProfileValueTableMigration extends Migration {
    private static final Logger LOGGER =
            Logger.getLogger(ChangeIndiProfileValueTableMigration.class.getName());

    @Override
    public String getName() {
        return "change_indi_profile_value_table";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015, Calendar.JULY, 28, 13, 0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext ctx)
            throws SQLException {
        // The select only reads lang 'de' at idx 0, and every insert writes 'de' and 0. The
        // delete, however, removes the old key in every language and index, so rows in other
        // languages or indices are dropped without being carried over.
        try (PreparedStatement selectStatement = con.prepareStatement(
                "SELECT evalid, value FROM resultparam WHERE lang='de' AND idx=0 AND keyrep=?");
             PreparedStatement insertStatement = con.prepareStatement(
                     "INSERT INTO resultparam(lang, idx, keyrep, evalid, value) VALUES" +
                     "('de',0,?,?,?)");
             PreparedStatement deleteStatement = con.prepareStatement(
                     "DELETE FROM resultparam WHERE keyrep=?")) {
            String[] oldkeys = {"dozIndTab", "ewrIndTab"};
            String[] newkeys = {"dozIndSMeanVal", "ewrIndSMeanVal"};
            // Index i pairs oldkeys[i] with newkeys[i], so both arrays must stay the same length
            // and in matching order.
            for (int i = 0; i < oldkeys.length; i++) {
                String oldkey = oldkeys[i];
                String newkey = newkeys[i];
                selectStatement.setString(1, oldkey);
                insertStatement.setString(1, newkey);
                try (ResultSet rs = selectStatement.executeQuery()) {
                    while (rs.next()) {
                        insertStatement.setInt(2, rs.getInt(1));
                        ValueDisplay newval;
                        // "ja" maps to GRAPH_TABLE; any other value, null included, maps to GRAPH.
                        if ("ja".equals(rs.getString(2))) {
                            newval = ValueDisplay.GRAPH_TABLE;
                        } else {
                            newval = ValueDisplay.GRAPH;
                        }
                        insertStatement.setString(3, newval.getDbId());
                        insertStatement.executeUpdate();
                    }
                }
                // The delete runs only after the result set is closed, once every insert for this
                // key has been done.
                deleteStatement.setString(1, oldkey);
                deleteStatement.executeUpdate();
            }
            // This pair uses a different mapping: "ja" becomes GRAPH and anything else becomes
            // NONE.
            oldkeys = new String[]{"dozIndSval", "ewrIndSval"};
            newkeys = new String[]{"dozIndSRefMeanVal", "ewrIndSRefMeanVal"};
            for (int i = 0; i < oldkeys.length; i++) {
                String oldkey = oldkeys[i];
                String newkey = newkeys[i];
                selectStatement.setString(1, oldkey);
                insertStatement.setString(1, newkey);
                try (ResultSet rs = selectStatement.executeQuery()) {
                    while (rs.next()) {
                        insertStatement.setInt(2, rs.getInt(1));
                        ValueDisplay newval;
                        if ("ja".equals(rs.getString(2))) {
                            newval = ValueDisplay.GRAPH;
                        } else {
                            newval = ValueDisplay.NONE;
                        }
                        insertStatement.setString(3, newval.getDbId());
                        insertStatement.executeUpdate();
                    }
                }
                deleteStatement.setString(1, oldkey);
                deleteStatement.executeUpdate();
            }

            // One ausDisNum row yields two inserts, so insert parameter 1 is set inside the loop
            // and replaces whatever key the previous block left there. The ausDisNum rows
            // themselves are not deleted here.
            selectStatement.setString(1, "ausDisNum");
            try (ResultSet rs = selectStatement.executeQuery()) {
                while (rs.next()) {
                    insertStatement.setInt(2, rs.getInt(1));
                    String value = rs.getString(2);
                    ValueDisplay newvalMean, newvalRefMean;
                    // Mapping: Keine gives NONE/NONE, Wert gives GRAPH/NONE, Vergleichswert gives
                    // NONE/GRAPH, and any other value, including null, gives GRAPH/GRAPH
                    // (mean/reference mean).
                    if ("Keine".equals(value)) {
                        newvalMean = ValueDisplay.NONE;
                        newvalRefMean = ValueDisplay.NONE;
                    } else if ("Wert".equals(value)) {
                        newvalMean = ValueDisplay.GRAPH;
                        newvalRefMean = ValueDisplay.NONE;
                    } else if ("Vergleichswert".equals(value)) {
                        newvalMean = ValueDisplay.NONE;
                        newvalRefMean = ValueDisplay.GRAPH;
                    } else {
                        newvalMean = ValueDisplay.GRAPH;
                        newvalRefMean = ValueDisplay.GRAPH;
                    }
                    insertStatement.setString(1, "ausIndSMeanVal");
                    insertStatement.setString(3, newvalMean.getDbId());
                    insertStatement.executeUpdate();
                    insertStatement.setString(1, "ausIndSRefMeanVal");
                    insertStatement.setString(3, newvalRefMean.getDbId());
                    insertStatement.executeUpdate();
                }
            }

            // These keys are only renamed: the value is copied unchanged.
            oldkeys = new String[]{"ausProPrim", "ausProSec"};
            newkeys = new String[]{"ausIPPrim", "ausIPSec"};
            for (int i = 0; i < oldkeys.length; i++) {
                String oldkey = oldkeys[i];
                String newkey = newkeys[i];
                selectStatement.setString(1, oldkey);
                insertStatement.setString(1, newkey);
                try (ResultSet rs = selectStatement.executeQuery()) {
                    while (rs.next()) {
                        insertStatement.setInt(2, rs.getInt(1));
                        insertStatement.setString(3, rs.getString(2));
                        insertStatement.executeUpdate();
                    }
                }
                deleteStatement.setString(1, oldkey);
                deleteStatement.executeUpdate();
            }

            selectStatement.setString(1, "indiTabCol");
            try (ResultSet rs = selectStatement.executeQuery()) {
                while (rs.next()) {
                    insertStatement.setInt(2, rs.getInt(1));
                    String value = rs.getString(2);
                    DeviationDisplay newval;
                    // "Nur Pfeil" maps to ARROW and "Nur Farbfeld" to COLORAREA; any other value,
                    // including null, maps to COLORAREA_ARROW.
                    if ("Nur Pfeil".equals(value)) {
                        newval = DeviationDisplay.ARROW;
                    } else if ("Nur Farbfeld".equals(value)) {
                        newval = DeviationDisplay.COLORAREA;
                    } else {
                        newval = DeviationDisplay.COLORAREA_ARROW;
                    }
                    insertStatement.setString(1, "ausIndSVisDevVal");
                    insertStatement.setString(3, newval.getDbId());
                    insertStatement.executeUpdate();
                }
            }
            // Like the first two blocks, this removes indiTabCol in every language and index, but
            // only after the German index-0 rows have been converted.
            deleteStatement.setString(1, "indiTabCol");
            deleteStatement.executeUpdate();
        }
    }
}
