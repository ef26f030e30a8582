/*
 * For evaluation 1 and for every evaluation with qpWebUseSimpleSettings set to 'nein', renames
 * each key in LayoutBackup.backupKeys to LayoutBackup.backupKeyFor of that key. It also deletes
 * the key's ValidationOverride rows and removes qpWebUseSimple* rows valued 'nein'. All work goes
 * through plain JDBC statements scoped by evalid.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class BackupAndDeleteCustomHtmlQ3 extends Migration {

    @Override
    public String getName() {
        return "backup_and_delete_custom_html_q3";
    }

    @Override
    public Date getDate() {
        Calendar cal = new GregorianCalendar(2019, Calendar.AUGUST, 12, 12, 0);
        return cal.getTime();
    }

    @Override
    public void migrate( Connection c, SqlDialect d, MigrationContext migrationContext)
            throws SQLException {

        if (!Initializer.isSupportedConnection(c)) return;

        // Evaluation 1 is handled first. Its own 'nein' rows are deleted before the search below,
        // so the search does not return it.
        migrateKeys(c, 1);
        deleteSimpleNo(c, 1);

        List<Integer> evalIds = findSimpleSettingEvalIds(c);
        for (Iterator<Integer> it = evalIds.iterator(); it.hasNext();) {
            int evalId = it.next().intValue();
            migrateKeys(c, evalId);
            deleteSimpleNo(c, evalId);
        }
    }

    /**
     * The first pass renames each backup key for this evaluation only. The second pass deletes
     * rows whose key is the original key with ValidationOverride appended, e.g. key K matches rows
     * of KValidationOverride.
     */
    private static void migrateKeys( Connection c, int ev ) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("UPDATE resultparam SET keyrep=? WHERE keyrep=? AND evalid=?")) {
            for (Iterator<String> it = LayoutBackup.backupKeys.iterator(); it.hasNext();) {
                String sCurKey = it.next();
                ps.setString(1, LayoutBackup.backupKeyFor(sCurKey));
                ps.setString(2, sCurKey);
                ps.setInt(3, ev);
                ps.executeUpdate();
            }
        }

        try (PreparedStatement ps = c.prepareStatement("DELETE FROM resultparam WHERE keyrep=? AND evalid=?")) {
            for (Iterator<String> it = LayoutBackup.backupKeys.iterator(); it.hasNext();) {
                String sCurKey = it.next();
                ps.setString(1, sCurKey + "ValidationOverride");
                ps.setInt(2, ev);
                ps.executeUpdate();
            }
        }
    }

    /**
     * The LIKE matches every key starting with qpWebUseSimple, qpWebUseSimpleSettings included,
     * but deletes only this evaluation's rows whose value is 'nein'.
     */
    private static void deleteSimpleNo( Connection c, int ev ) throws SQLException {
        try (PreparedStatement ps = c
                .prepareStatement("DELETE FROM resultparam WHERE keyrep LIKE 'qpWebUseSimple%' AND value='nein' AND evalid=?")) {
            ps.setInt(1, ev);
            ps.executeUpdate();
        }
    }

    /**
     * An evaluation with several matching rows, for example in several languages, is returned more
     * than once. The repeat finds nothing left to rename or delete.
     */
    private List<Integer> findSimpleSettingEvalIds( Connection c ) throws SQLException {
        List<Integer> ids = new ArrayList<Integer>();

        String sql = "SELECT evalid FROM resultparam WHERE keyrep = 'qpWebUseSimpleSettings' AND value='nein'";
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt("evalid"));
                }
            }
        }

        return ids;
    }


}
