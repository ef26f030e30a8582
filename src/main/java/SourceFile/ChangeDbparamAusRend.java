/*
 * Maps resultparam ausRend values: 'Indikatorprofil' becomes 'indicators' and every other value
 * becomes 'questions'. The first update excludes 'Indikatorprofil', so the second still finds
 * those rows. NULL values match neither condition and stay NULL.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class ChangeDbparamAusRend extends Migration {

	@Override
	@NonNls
	public String getName() {
		return "change_dbparam_aus_rend";
	}

	@Override
	public Date getDate() {
		Calendar cal = new GregorianCalendar( 2018, Calendar.OCTOBER, 22, 13, 0);

		return cal.getTime();
	}

	@Override
	public void migrate( Connection c, SqlDialect d, MigrationContext migrationContext )
			throws SQLException {
		executeUpdate3( c, d, "UPDATE resultparam SET value='questions' WHERE keyrep='ausRend' " +
				"AND value!='Indikatorprofil'");
		executeUpdate3( c, d, "UPDATE resultparam SET value='indicators' WHERE keyrep='ausRend' " +
				"AND value='Indikatorprofil'");
	}

}
