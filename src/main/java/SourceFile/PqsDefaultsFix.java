/*
 * Cleans up pqs result parameters. It removes every pqsFachDefault row. Then, for each evaluation
 * under the globalevaluation named 'pubcatalogs', it keeps only the pqs rows with the highest idx
 * and sets their idx to 0.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * ~Alle pqs Standardwerte fixen.
 */
public class PqsDefaultsFix extends Migration {

	public static final Logger logger = Logger.getLogger(PqsDefaultsFix.class.getName());


	@Override
	public String getName() {
		return "fix_pqs_defaults";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2016, Calendar.SEPTEMBER, 8, 13, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {

		/*
		 * Lösche Default-Fach
		 */
		executeUpdate3(connection, dialect, "DELETE FROM resultparam WHERE keyrep='pqsFachDefault'");

		/*
		 * Gelöschte Einstellungen behalten, "Behalten" wählen
		 */
		// Löschen
		PreparedStatement psPqsDelete = prepare(connection, dialect, ""
			+ "DELETE FROM resultparam"
			+ " WHERE evalid=?"
			+ " AND keyrep LIKE 'pqs%'"
			+ " AND idx<(SELECT MAX(idx) FROM resultparam WHERE evalid=? AND keyrep LIKE 'pqs%')");

		// Sicherstellen, dass auf neuer Einstellung "Behalten" ausgewählt ist
		PreparedStatement psIdxZero = prepare(connection, dialect, ""
			+ "UPDATE resultparam"
			+ " SET idx=0"
			+ " WHERE evalid=? AND keyrep LIKE 'pqs%'"
		);

		// The scalar subquery must return at most one id. If no 'pubcatalogs' row exists, no
		// evaluation matches and the loop does nothing.
		ResultSet rs = executeQuery3(connection, dialect,
			"SELECT id FROM evaluation"
			+ " WHERE globalevalid="
			+ "(SELECT id FROM globalevaluation WHERE name='pubcatalogs')"
		);
		while (rs.next()) {
			int evaluationId = rs.getInt(1);
			// Both placeholders take the same id, so MAX is computed within this evaluation only.
			// For example, with pqs rows at idx 0, 1 and 2, those at 0 and 1 are deleted and those
			// at 2 remain.
			psPqsDelete.setInt(1, evaluationId);
			psPqsDelete.setInt(2, evaluationId);
			psPqsDelete.executeUpdate();

			// This step must follow the delete. If every idx were 0 beforehand, the delete's MAX
			// comparison would remove nothing.
			psIdxZero.setInt(1, evaluationId);
			psIdxZero.executeUpdate();
		}

	}
}
