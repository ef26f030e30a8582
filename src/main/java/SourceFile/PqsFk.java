/*
 * Migration that adds an integer column pqsid to fragenkatalog through executeUpdate3 with the
 * dialect. No default or NOT NULL is given, so existing rows get NULL in the new column.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class PqsFk extends Migration {

	private static final Logger logger = Logger.getLogger(PqsFk.class.getName());


	@Override
	public String getName() {
		return "pqs_fk";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014, Calendar.FEBRUARY, 13, 11, 46, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		executeUpdate3(connection, dialect, "ALTER TABLE fragenkatalog ADD COLUMN pqsid INT");
	}
}
