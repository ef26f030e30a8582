/*
 * Calls the dialect's addColumnWithCopy for the mimetype column of documents with the type
 * VARCHAR(255) and the flag true. This migration runs no SQL of its own.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChangeMimetypeMaxLength extends Migration {
	@Override
	public String getName() {
		return "change_mimetype_maxlength";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2023, Calendar.JANUARY, 25, 7, 15).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		sqlDialect.addColumnWithCopy(connection, 
				"documents", 
				"mimetype", 
				"VARCHAR(255)", 
				true);
	}
}
