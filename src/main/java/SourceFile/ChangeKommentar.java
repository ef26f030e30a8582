/*
 * Deletes kommentar rows that share rawdataid, frageid, antwortid, person and layer, keeping the
 * one with the highest id in each group. It then rebuilds the rawdataid foreign key, index and
 * default, and adds a unique constraint over those five columns. The duplicates must be gone
 * before that constraint is added.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Removes duplicate comments and rebuilds the constraints and index of the
 * kommentar table.
 */
public class ChangeKommentar extends Migration {

    public static final Logger logger = Logger.getLogger(ChangeKommentar.class.getName());

    @Override
    @NonNls
    public String getName() {
        return "change_kommentar";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2019, Calendar.MAY, 10, 14, 0)).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
        // remove duplicate kommentares first
        ResultSet duplicateComments = executeQuery3(con, dialect, "SELECT rawdataid, frageid, antwortid, person, layer FROM kommentar GROUP BY rawdataid, frageid, antwortid, person, layer HAVING COUNT(*) > 1");
        // Holds only the keys of duplicated groups; the id lists are filled by the next loop.
        Map<CommentKey2, List<Integer>> toRemove = new HashMap<>();
        while (duplicateComments.next()) {
            int rawdataid = duplicateComments.getInt(1);
            int frageid = duplicateComments.getInt(2);
            int antwortid = duplicateComments.getInt(3);
            int person = duplicateComments.getInt(4);
            int layer = duplicateComments.getInt(5);
            CommentKey2 key = new CommentKey2(rawdataid, frageid, antwortid, person, layer);
            toRemove.put(key, new LinkedList<>());
        }
        PreparedStatement queryDataIdsForKey = prepare(con, dialect, "SELECT id FROM kommentar WHERE rawdataid=? AND frageid=? AND antwortid=? AND person=? AND layer=? ORDER BY id DESC"); // highest id first
        for (Map.Entry<CommentKey2, List<Integer>> entry : toRemove.entrySet()) {
            CommentKey2 key = entry.getKey();
            queryDataIdsForKey.setInt(1, key.rawDataId);
            queryDataIdsForKey.setInt(2, key.questionId);
            queryDataIdsForKey.setInt(3, key.answerId);
            queryDataIdsForKey.setInt(4, key.personCode);
            queryDataIdsForKey.setInt(5, key.layer);
            try (ResultSet resultSet = queryDataIdsForKey.executeQuery()) {
                while (resultSet.next()) {
                    int id = resultSet.getInt(1);
                    entry.getValue().add(id);
                }
            }
        }
        // For example ids 15, 12 and 7 for one key: 15 is taken off the list and kept, and rows 12
        // and 7 are deleted.
        for (Map.Entry<CommentKey2, List<Integer>> entry : toRemove.entrySet()) {
            List<Integer> ids = entry.getValue();
            // the first entry has the highest id, we keep this
            ids.remove(0);
            PreparedStatement removeData = prepare(con, dialect, "DELETE FROM kommentar WHERE id=?");
            for (Integer id : ids) {
                removeData.setInt(1, id.intValue());
                removeData.executeUpdate();
            }
        }

        // 1) remove constraint and index
        // 2) set default of rawdataid
        // 3) add index and constraints again
        dialect.dropConstraintIfExists(con, "kommentar", "kommentar_rawdatavl_ref");
        dialect.dropIndex(con, "kommentar_rawdataid_index", "kommentar", "rawdataid", null);
        // New kommentar rows without a rawdataid get 0 as the column default.
        dialect.setDefaultZero(con, "kommentar", "rawdataid", "INT");
        dialect.setColumnDefaultImpl(con, "kommentar_rawdataid_index", "kommentar", "rawdataid", null);
        dialect.addConstraint(con, "kommentar", "kommentar_rawdatavl_ref", "FOREIGN KEY (rawdataid) REFERENCES rawdatavl");
        dialect.addConstraint(con, "kommentar", "kommentar_rawdataid_frageid_antwortid_person_layer_unique", "UNIQUE (rawdataid, frageid, antwortid, person, layer)");
    }
}
