/*
 * Copies the unitoken sheet settings and the QR code link font size from evalproperties into
 * resultparam. It then deletes those keys from both evalproperties and properties. Three keys keep
 * their names, while qr_codelink_fontsize becomes unitokensheet.link.fontsize.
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

import lombok.Lombok;

import org.apache.commons.lang3.StringUtils;

public class MoveUnitokenSheetToDbParams extends Migration {

    @Override
    public String getName() {
        return "movevaunitokensheettodbparams";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2018,Calendar.SEPTEMBER,13,11,0).getTime();
    }

    @Override
    public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext){
        try{
            Map<String, String> mk = Map.ofEntries (
                    Map.entry("unitokensheet.fpat", "unitokensheet.fpat"),
                    Map.entry("unitokensheet.title", "unitokensheet.title"),
                    Map.entry("unitokensheet.text", "unitokensheet.text"),
                    Map.entry("qr_codelink_fontsize", "unitokensheet.link.fontsize")
            );
            // Builds a quoted SQL list from the map keys, for example
            // 'unitokensheet.fpat','unitokensheet.title',... The key order does not matter inside
            // IN.
            String in = "'" + StringUtils.join(mk.keySet(), "','") + "'";

            // migriere werte auf eval ebene
            try (PreparedStatement insStmt = prepare(con, dialect, "INSERT INTO resultparam (keyrep,evalid,lang,idx,value,mimetype,binaryvalue,lastmodified) VALUES (?,?,'de',0,?,null,null,?)")){
                insStmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                try (ResultSet rs = executeQuery3(con, dialect, "SELECT keyrep,evalid,value FROM evalproperties WHERE keyrep IN (" + in + ")")){
                    while (rs.next()) {
                        // Every selected keyrep comes from the IN list built from mk, so this
                        // lookup always finds a target key.
                        insStmt.setString(1, mk.get(rs.getString("keyrep")));
                        insStmt.setInt(2, rs.getInt("evalid"));
                        insStmt.setString(3, rs.getString("value"));
                        insStmt.executeUpdate();
                    }
                }
            }
            // The deletes run after the copy. Matching rows in properties are dropped without
            // being copied.
            executeUpdate3(con, dialect, "DELETE FROM evalproperties WHERE keyrep IN (" + in + ")");
            executeUpdate3(con, dialect, "DELETE FROM properties WHERE keyrep IN (" + in + ")");
        } catch (SQLException e) {
            // The SQLException is rethrown unchecked and unwrapped, which is why migrate declares
            // no throws clause.
            throw Lombok.sneakyThrow(e);
        }
    }
}
