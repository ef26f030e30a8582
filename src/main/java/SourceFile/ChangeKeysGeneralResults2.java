/*
 * Renames two more stored resource keys, compScope and evalname, into the general_result prefix
 * through the inherited renameKeyrep, in the same pattern as ChangeKeysGeneralResults.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

import static java.util.Calendar.FEBRUARY;

/**
 * Migration for resource bundle key normalisation
 * general_result:...
 */
public class ChangeKeysGeneralResults2 extends WebmessageMigration {
	/**
	 * @see Migration#getName()
	 */
	@Override
	public String getName() {
		return "change_keys_general_results2";
	}

	/**
	 * @see Migration#getDate()
	 */
	@Override
	public Date getDate() {
		// FEBRUARY is the zero-based month constant; the fields are read in the default time zone.
		return new GregorianCalendar(2023, FEBRUARY, 28, 14, 45).getTime();
	}

	/**
	 * @see Migration#migrate(Connection, SqlDialect, MigrationContext)
	 */
	@Override
	public void migrate(Connection conn, SqlDialect sd, MigrationContext ctx) throws SQLException {
		renameKeyrep(conn, sd, "compScope",		"general_result:comparison_scope");
		renameKeyrep(conn, sd, "evalname",		"general_result:eval_short_name");
	}
}
