/*
 * Adds a VARCHAR(30) suffixtitle column to person in one dialect.addColumnWithDefault call,
 * supplying the column type and a default value so the dialect handles both the column and its
 * default.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * add column person.suffixtitle
 */
public class SuffixTitlePerson extends Migration {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "suffixtitle_person";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014, Calendar.APRIL, 9, 19, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		dialect.addColumnWithDefault(connection, "person", "suffixtitle", "VARCHAR(30)", "");
	}
}
