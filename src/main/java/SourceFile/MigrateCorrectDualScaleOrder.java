/*
 * Repairs question order inside blocks where two or more questions share the same reihenfolge
 * value. For each affected block it walks the questions in stored order. Each time a position
 * repeats, it pushes later questions and later child blocks down by one and moves the repeated
 * question into the freed slot. After renumbering, EnsureCorrectDualScaleOrder is called to fix
 * the dual scale order.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

public class MigrateCorrectDualScaleOrder extends Migration {
    private static final Logger LOGGER = Logger.getLogger(MigrateCorrectDualScaleOrder.class.getName());

    @Override public String getName() {
        return "ensure_correct_dual_scale_order_2";
    }

    @Override public Date getDate() {
        return new GregorianCalendar(2016, Calendar.SEPTEMBER, 1, 13, 0).getTime();
    }

    @Override public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
        final PreparedStatement querySort = prepare(con, dialect, "SELECT id, reihenfolge FROM frage WHERE questionblockid=? ORDER BY reihenfolge");
        final PreparedStatement updateSort = prepare(con, dialect, "UPDATE frage SET reihenfolge=? WHERE id=?");
        final PreparedStatement updateSort2 = prepare(con, dialect, "UPDATE frage SET reihenfolge=reihenfolge+1 WHERE questionblockid=? AND reihenfolge>?");
        final PreparedStatement updateSort3 = prepare(con, dialect, "UPDATE questionblock SET place=place+1 WHERE parentid=? AND place>?");

        // One row comes back per question of an affected block, not per block, so the same block
        // can be walked more than once.
        final ResultSet rs = executeQuery3(con, dialect, "SELECT questionblockid FROM frage WHERE questionblockid in (SELECT questionblockid FROM frage GROUP BY questionblockid, reihenfolge HAVING COUNT(*) > 1)");
        while (rs.next()) {
            final Set<Integer> seenPlaces = new HashSet<>();
            final int block = rs.getInt(1);
            querySort.setInt(1, block);
            final ResultSet rsSort = querySort.executeQuery();
            // shift counts repeats already moved in this block, and prev is the current position
            // of the last question handled. Example: with positions 1,2,2,3, the second 2 becomes
            // 3 and the old 3 is pushed to 4. When that row is read, its stale value 3 plus shift
            // 1 gives prev 4.
            int shift = 0;
            int prev = 0;
            while (rsSort.next()) {
                final int id = rsSort.getInt(1);
                final int place = rsSort.getInt(2);
                if (seenPlaces.contains(place)) {

                    // Moves every question of the block after prev down one step, then every block
                    // whose parentid is this block and whose place is after prev. This leaves
                    // prev+1 free for the repeated question.
                    updateSort2.setInt(1, block);
                    updateSort2.setInt(2, prev);
                    updateSort2.executeUpdate();

                    updateSort3.setInt(1, block);
                    updateSort3.setInt(2, prev);
                    updateSort3.executeUpdate();

                    updateSort.setInt(1, prev+1);
                    updateSort.setInt(2, id);
                    updateSort.executeUpdate();
                    // Later questions still carry their old positions from the result set, so the
                    // shifts made so far are counted to know where they are now.
                    prev++;
                    shift++;
                } else {
                    prev = place + shift;
                }
                // The stale position read from the result set is recorded, because later rows are
                // compared by the values they were read with.
                seenPlaces.add(place);
            }
        }
        EnsureCorrectDualScaleOrder.correctDualScaleOrder(con, dialect);
    }
}
