/*
 * Copies each evaluation's value for two old color keys into resultparam under new keys, then
 * removes the old keys. migrate prepares the four statements once and hands them to applyColorDef
 * for each key pair, which rebinds the key parameters on every call. Values pass through
 * Stuff.parseColor and are written back with Stuff.toHexString, so the stored text is whatever
 * toHexString produces rather than the original string.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

/**
 * This migration moves the colors qp_spot_color and qp_page_title_color from evalproperties to the
 * DB table resultparam as qpSpotColorWeb and qpPageTitleColorWeb
 */
public class QpWebColorDefsMigration
        extends Migration {

    @Override
    @NonNls
    public String getName() {
        return "change_qp_web_color_defs";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2017, Calendar.MARCH, 13, 10, 0).getTime();
    }

    @Override
    public void migrate(
            Connection connection,
            SqlDialect sqlDialect,
            MigrationContext migrationContext
    )
            throws SQLException {
        PreparedStatement select =
                prepare(connection, sqlDialect, "SELECT evalid, value FROM evalproperties WHERE " +
                        "keyrep=?");
        // Every copied row gets lang '--' and idx 0; only the key, the value and evalid vary.
        PreparedStatement insert = prepare(
                connection,
                sqlDialect,
                "INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES (" +
                        "?,'--',0,?,?)"
        );
        PreparedStatement deleteEvalProp =
                prepare(connection, sqlDialect, "DELETE FROM evalproperties WHERE keyrep=?");
        PreparedStatement deleteProp =
                prepare(connection, sqlDialect, "DELETE FROM properties WHERE keyrep=?");

        applyColorDef(select, insert, deleteEvalProp, deleteProp, "qp_spot_color", "qpSpotColorWeb");
        applyColorDef(
                select,
                insert,
                deleteEvalProp,
                deleteProp,
                "qp_page_title_color",
                "qpPageTitleColorWeb"
        );
    }

    /**
     * Inserts before it deletes, because the copy loop reads the old rows from evalproperties;
     * afterwards oldKey is removed from both evalproperties and properties, even when the select
     * returned no rows.
     */
    private void applyColorDef(
            PreparedStatement select,
            PreparedStatement insert,
            PreparedStatement deleteEvalProp,
            PreparedStatement deleteProp,
            String oldKey,
            String newKey
    )
            throws SQLException {
        select.setString(1, oldKey);
        ResultSet rs = select.executeQuery();
        while (rs.next()) {
            int evalId = rs.getInt(1);
            Color color = Stuff.parseColor(rs.getString(2));
            insert.setString(1, newKey);
            insert.setString(2, Stuff.toHexString(color));
            insert.setInt(3, evalId);
            insert.executeUpdate();
        }

        deleteEvalProp.setString(1, oldKey);
        deleteEvalProp.executeUpdate();
        deleteProp.setString(1, oldKey);
        deleteProp.executeUpdate();
    }
}
