/*
 * Moves the per-evaluation boolean setting export.decode.ids over to an export.format setting.
 * Each evaluation whose value reads as true gets a new export.format row holding the
 * SPREADSHEET_CSV database id. Then all export.decode.ids rows are deleted, whatever their value.
 * The select has to finish before the delete, because the delete removes the rows the id list is
 * built from.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ChangeDecodeIdsExportFormat extends Migration {
	@Override
	public String getName() {
		return "change_decodeids_exportformat";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2018, Calendar.NOVEMBER, 16, 16, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		List<Integer> ids = new ArrayList<Integer>();
		try (ResultSet rs = executeQuery3(connection, sqlDialect, "SELECT value,evalid FROM evalproperties WHERE keyrep='export.decode.ids'")) {
			while (rs.next()) {
				// Boolean.valueOf is true only for "true" in any letter case. For example, "TRUE"
				// adds the evaluation, while "yes", "1" or null leave it out.
				if (Boolean.valueOf(rs.getString("value"))) {
					ids.add(rs.getInt("evalid"));
				}
			}
		}
		
		if (!ids.isEmpty()) {
			PreparedStatement insert = connection.prepareStatement("INSERT INTO evalproperties (keyrep, value, evalid) VALUES (?,?,?)");
			insert.setString(1, "export.format");
			insert.setString(2, RawDataExportFormat.SPREADSHEET_CSV.getDbId());
			for (Integer id : ids) {
				insert.setInt(3, id);
				insert.executeUpdate();
			}
		}
		
		executeUpdate3(connection, sqlDialect, "DELETE FROM evalproperties WHERE keyrep='export.decode.ids'");
	}
}
