/*
 * Adds a SMALLINT refusewidth column to antwortrange, fills it with 0 on every existing row, and
 * then asks the dialect to make 0 the column default.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * add column antwortrange.refusewidth
 */
public class AddRefuseWidthToAnswerRange extends Migration {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "addrefusewidthtoanswerrange";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014, Calendar.DECEMBER, 12, 15, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		executeUpdate3(connection, dialect, "ALTER TABLE antwortrange ADD COLUMN refusewidth SMALLINT");
		// Existing rows are set explicitly because adding the column leaves them null; a column
		// default only applies to rows inserted afterwards.
		executeUpdate3(connection, dialect, "UPDATE antwortrange SET refusewidth=0");
		dialect.setColumnDefault(connection, "antwortrange", "refusewidth", "SMALLINT", 0);
	}
}
