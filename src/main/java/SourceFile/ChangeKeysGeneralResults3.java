/*
 * Renames a single stored key, moving general_result:results_min_votes, which
 * ChangeKeysGeneralResults produces from gResMinVotes, to the unprefixed results_min_votes.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

import static java.util.Calendar.JULY;

/**
 * Migration for resource bundle key normalisation
 * general_result:...
 */
public class ChangeKeysGeneralResults3 extends WebmessageMigration {
	/**
	 * @see Migration#getName()
	 */
	@Override
	public String getName() {
		return "change_keys_general_results3";
	}

	/**
	 * @see Migration#getDate()
	 */
	@Override
	public Date getDate() {
		// The minute argument 00 is an octal literal equal to zero; JULY is the zero-based month
		// constant.
		return new GregorianCalendar(2023, JULY, 10, 12, 00).getTime();
	}

	/**
	 * @see Migration#migrate(Connection, SqlDialect, MigrationContext)
	 */
	@Override
	public void migrate(Connection conn, SqlDialect sd, MigrationContext ctx) throws SQLException {
		renameKeyrep(conn, sd, "general_result:results_min_votes",	"results_min_votes");
	}
}
