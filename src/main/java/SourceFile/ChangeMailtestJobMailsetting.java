/*
 * Deactivates the mail test server job in one UPDATE: each serverjob row of class mail_test with
 * no nextcollect value loses its mail setting and is set inactive.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChangeMailtestJobMailsetting extends Migration {
	@Override
	public String getName() {
		return "change_mailtest_job_mailsetting";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2021, Calendar.OCTOBER, 15, 15, 43).getTime();
	}

	@Override
	public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context)
			throws SQLException {
		executeUpdate3(con, dialect,
				"UPDATE serverjob SET mailsettingid = null, active = 0 WHERE classname = 'mail_test' AND nextcollect IS null");
	}
}
