/*
 * Replaces two old free-text settings of the wdozComnts result parameter with short codes: a value
 * of exactly "Nur öffentliche " becomes onlypub and "Alle" becomes all.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class FixWebPdfDozCommentsMigration extends Migration {

	@Override
	public String getName() {
		return "fix_web_pdf_doz_comments";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2023, Calendar.SEPTEMBER, 18, 12, 0).getTime();
	}

	@Override
	public void migrate(Connection conn, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
		Map<String, String> updates = Map.of("Nur öffentliche ", "onlypub", "Alle", "all");
		
		PreparedStatement updi = prepare(conn, dialect, "UPDATE resultparam SET value=? WHERE keyrep='wdozComnts' AND value=?");
		// Map.of gives no iteration order, which does not matter because no new value equals an
		// old one.
		for(Map.Entry<String, String> e : updates.entrySet()) {
			updi.setString(1, e.getValue());
			updi.setString(2, e.getKey());
			updi.executeUpdate();
		}
	}

}
