/*
 * Adds a nullable SMALLINT column tabletrunstatus to veranstaltung with one executeUpdate3 call;
 * existing rows are left without a value, since no default or update follows.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * add column veranstaltung.tabletrunstatus
 */
public class AddTableTrunStatusToVeranstaltung extends Migration {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "addtabletrunstatus2veranstaltung";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014, Calendar.JULY, 25, 16, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		executeUpdate3(connection, dialect,
				"ALTER TABLE veranstaltung ADD COLUMN tabletrunstatus SMALLINT");
	}
}
