/*
 * Rewrites the footprint placeholder in qpWebHead result parameters into the $$footprint$$ form.
 * Rows whose value contains footprint are read, each value is matched against footprintPattern,
 * and a matching value is written back through one prepared UPDATE keyed by evalid and lang.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FixVarFootprintMigration extends Migration {
	
	private Pattern footprintPattern = Pattern.compile("(\\$\\$)?(footprint)(\\$\\$)?");

	@Override
	public String getName() {
		return "fix_var_footprint";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2018, Calendar.FEBRUARY, 6, 17, 0).getTime();
	}

	@Override
	public void migrate(Connection conn, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
		ResultSet rs = executeQuery3(conn, dialect, "SELECT value, evalid, lang FROM resultparam" + 
				" where keyrep='qpWebHead' AND value LIKE '%footprint%'");
		
		PreparedStatement upd = prepare(conn, dialect, "UPDATE resultparam SET value=?" +
				" WHERE keyrep='qpWebHead' AND evalid=? AND lang=?");
		// every occurrence of footprint, with or without $$ around it, becomes $$footprint$$
		while(rs.next()) {
			String value = rs.getString(1);
			Matcher m = footprintPattern.matcher(value);
			
			// A row that LIKE selected but the case-sensitive pattern misses, such as one holding
			// only Footprint, is left as it is.
			if(m.find()) {
				// The escaped dollars are literal $ signs, since a bare $ in a replacement starts
				// a group reference; "$$footprint and footprint$$" becomes "$$footprint$$ and
				// $$footprint$$".
				upd.setString(1, m.replaceAll("\\$\\$footprint\\$\\$"));
				upd.setInt(2, rs.getInt(2));
				upd.setString(3, rs.getString(3));
				upd.executeUpdate();
			}
		}

	}

}
