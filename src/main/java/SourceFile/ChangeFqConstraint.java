/*
 * Replaces the filtertype_check constraint on filterquestion with one that allows filtertype
 * values 0 through 5 inclusive.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChangeFqConstraint extends Migration {
	@Override
	public String getName() {
		return "change_fq_constraint";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014, Calendar.AUGUST, 8, 13, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		// The old constraint is dropped first because the new one reuses its name.
		executeUpdate3(connection, sqlDialect, "ALTER TABLE filterquestion DROP CONSTRAINT filtertype_check");
		executeUpdate3(connection, sqlDialect, "ALTER TABLE filterquestion ADD CONSTRAINT filtertype_check CHECK ( filtertype >= 0 AND filtertype <= 5 )");
	}
}
