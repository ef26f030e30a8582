/*
 * Maps the stored wItrDCmnts result-parameter values onto codes, one prepared UPDATE per map
 * entry: "Nur öffentliche " with its trailing space turns into onlypub, "Alle" into all, and any
 * other value is left untouched.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class FixWebPdfIterDozCommentsMigration extends Migration {

	@Override
	public String getName() {
		return "fix_web_pdf_iter_doz_comments";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2023, Calendar.SEPTEMBER, 19, 12, 0).getTime();
	}

	@Override
	public void migrate(Connection conn, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
		Map<String, String> updates = Map.of("Nur öffentliche ", "onlypub", "Alle", "all");
		
		PreparedStatement updi = prepare(conn, dialect, "UPDATE resultparam SET value=? WHERE keyrep='wItrDCmnts' AND value=?");
		// Each entry rebinds both parameters before executing, so one statement serves both; the
		// two updates touch disjoint rows in either order.
		for(Map.Entry<String, String> e : updates.entrySet()) {
			updi.setString(1, e.getValue());
			updi.setString(2, e.getKey());
			updi.executeUpdate();
		}
	}

}
