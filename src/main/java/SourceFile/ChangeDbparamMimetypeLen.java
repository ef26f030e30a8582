/*
 * Adds a VARCHAR(100) column mimetype to resultparam through the SqlDialect, so the DDL follows
 * the connected database.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChangeDbparamMimetypeLen extends Migration {

	@Override
	public String getName() {
		return "change_dbparam_mimetype_len";
	}

	@Override
	public Date getDate() {
		Calendar cal = new GregorianCalendar( 2020, Calendar.FEBRUARY, 12, 16, 0);

		return cal.getTime();
	}

	@Override
	public void migrate( Connection c, SqlDialect d, MigrationContext migrationContext )
			throws SQLException {
		d.addColumn( c, "resultparam", "mimetype", "VARCHAR(100)");
	}

}
