/*
 * Migration that removes the personid column from benutzer. The constraint personid_person_ref is
 * dropped first, if present, so that constraint cannot block the column drop that follows.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class DropDozAccounts extends Migration {
	@Override
	@NonNls
	public String getName() {
		return "drop_doz_accounts";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2018, Calendar.SEPTEMBER, 27, 17, 0 ).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		dialect.dropConstraintIfExists(connection, "benutzer", "personid_person_ref");
		executeUpdate3(connection, dialect, "ALTER TABLE benutzer DROP COLUMN personid");
	}
}
