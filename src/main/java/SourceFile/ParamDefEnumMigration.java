/*
 * Rewrites the stored values of display-style result parameters from four legacy German labels to
 * the database ids of matching DeviationDisplay constants. migrate prepares a single UPDATE and
 * hands it to replaceResultParamValues once for each listed parameter key. That helper rebinds all
 * three placeholders and runs the statement once per label. Rows whose value is none of the four
 * labels, or whose keyrep isn't listed, are left as they are.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.logging.Logger;

public class ParamDefEnumMigration extends Migration {
    private static final Logger logger = Logger.getLogger(ParamDefEnumMigration.class.getName());

    @Override
    public String getName() {
        return "convert_paramdef_enum_legacy";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2023, Calendar.MARCH, 17, 14, 0).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        try (PreparedStatement stmt = connection.prepareStatement("UPDATE resultparam SET value=? WHERE value=? AND keyrep=?")) {
            Map<String, DbEnum> map = Map.of(
                "Pfeil", DeviationDisplay.ARROW,
                "Farbfeld", DeviationDisplay.COLORAREA,
                "Pfeil und Farbfeld", DeviationDisplay.COLORAREA_ARROW,
                "Ampel", DeviationDisplay.TRAFFIC_LIGHT);

            replaceResultParamValues(stmt, "ausIndSVisDevVal", map);
            replaceResultParamValues(stmt, "dkIndiVis", map);
            replaceResultParamValues(stmt, "eval_wide_detail_indicator_profile:show_comparison_scope_dev_vis", map);
            replaceResultParamValues(stmt, "meirIndiVis", map);
            replaceResultParamValues(stmt, "phI2IndiVis", map);
            replaceResultParamValues(stmt, "vagdrIndSVisDevVal", map);
            replaceResultParamValues(stmt, "vagirIndiVis", map);
            replaceResultParamValues(stmt, "details_indicator:indicator_profile_comparison_deviation_display", map);
        }
    }

    /**
     * Binds the new id, the old label and the key afresh for each entry, so the shared statement
     * needs no clearing between runs; an entry that matches no row simply updates nothing.
     */
    private static void replaceResultParamValues(PreparedStatement stmt, String keyrep, Map<String, DbEnum> map) throws SQLException {
        for(Map.Entry<String, DbEnum> entry : map.entrySet()) {
            String key = entry.getKey();

            stmt.setString(1, entry.getValue().getDbId());
            stmt.setString(2, key);
            stmt.setString(3, keyrep);

            stmt.executeUpdate();
        }
    }
}
