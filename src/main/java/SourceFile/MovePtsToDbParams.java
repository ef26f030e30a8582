/*
 * Copies the per-evaluation paper token text settings from evalproperties into resultparam under
 * new pts.* keys. It then deletes every paperTokenText% entry from both evalproperties and
 * properties. The key map decides which rows are copied. Copied rows are stored as 'de', with
 * index 0 and no mimetype or binary value.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class MovePtsToDbParams extends Migration{
    @Override
    public String getName() {
        return "moveptstodbparams";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018,Calendar.SEPTEMBER,7,12,0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
        // Maps the old keys to new ones for the single, multi and eval variants of title,
        // subtitle, text and footer. The eval variants are stored under pts.global.
        Map<String, String> mk = Map.ofEntries (
                Map.entry ("paperTokenTexttitlesingle", "pts.single.title"),
                Map.entry ("paperTokenTextsubtitlesingle", "pts.single.subtitle"),
                Map.entry ("paperTokenTexttextsingle", "pts.single.text"),
                Map.entry ("paperTokenTextfootersingle", "pts.single.footer"),
                Map.entry ("paperTokenTexttitlemulti", "pts.multi.title"),
                Map.entry ("paperTokenTextsubtitlemulti", "pts.multi.subtitle"),
                Map.entry ("paperTokenTexttextmulti", "pts.multi.text"),
                Map.entry ("paperTokenTextfootermulti", "pts.multi.footer"),
                Map.entry ("paperTokenTexttitleeval", "pts.global.title"),
                Map.entry ("paperTokenTextsubtitleeval", "pts.global.subtitle"),
                Map.entry ("paperTokenTexttexteval", "pts.global.text"),
                Map.entry ("paperTokenTextfootereval", "pts.global.footer)")
        );

        // migriere werte auf der eval ebene
        try (PreparedStatement insStmt = prepare(con, dialect, "INSERT INTO resultparam (keyrep,evalid,lang,idx,value,mimetype,binaryvalue,lastmodified) VALUES (?,?,'de',0,?,null,null,?)")){
            // The timestamp is bound once before the loop, since JDBC keeps bound parameters
            // across executions. Every inserted row therefore shares the same lastmodified value.
            insStmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            try (ResultSet rs = executeQuery3(con, dialect, "SELECT keyrep,evalid,value FROM evalproperties WHERE keyrep LIKE 'paperTokenText%'")){
                while (rs.next()) {
                    String newKey = mk.get(rs.getString("keyrep"));
                    // Keys that match the LIKE pattern but are absent from the map are not copied.
                    // The deletes below still remove them.
                    if (newKey == null) {
                        continue;
                    }
                    insStmt.setString(1, newKey);
                    insStmt.setInt(2, rs.getInt("evalid"));
                    insStmt.setString(3, rs.getString("value"));
                    insStmt.executeUpdate();
                }
            }
        }
        // Deletion runs only after the copy loop has finished. Rows in properties with these keys
        // are removed without being copied anywhere.
        executeUpdate3(con, dialect, "DELETE FROM evalproperties WHERE keyrep LIKE 'paperTokenText%'");
        executeUpdate3(con, dialect, "DELETE FROM properties WHERE keyrep LIKE 'paperTokenText%'");
    }
}
