/*
 * Migration that inserts the feat2048 result parameter with value "ja" for evalid 1 when at least
 * one portal account of type api exists, and otherwise does nothing. noApiAccounts runs first. The
 * insert stamps lastmodified with the JVM's current instant.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Schaltet die API Version 2 frei, falls API-Accounts existieren.
 */
public class EnableApiV2 extends Migration {
	@Override
	public String getName() {
		return "enable_apiv2";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2023,Calendar.JANUARY,25,13,0).getTime();
	}

	@Override
	public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext context)
			throws SQLException {
		if (noApiAccounts(connection)) {
			return;
		}

		// API-Accounts vorhanden: Feature auf "ja" setzen
		PreparedStatement stmt = connection.prepareStatement("INSERT INTO resultparam (keyrep, lang, idx, value, evalid, lastmodified) VALUES ('feat2048', 'de', 0, 'ja', 1, ?)");
		stmt.setTimestamp(1, Timestamp.from(Instant.now()));
		stmt.executeUpdate();
	}

	/**
	 * Returns true when the query yields no row. The first row, if any, decides the answer, so the
	 * other rows are never read.
	 */
	private static boolean noApiAccounts(final Connection connection) throws SQLException {
		final PreparedStatement stmt = connection.prepareStatement("SELECT * FROM portalaccount WHERE accounttype = 'api'");
		try (
			final ResultSet rst = stmt.executeQuery()
		) {
			if (!rst.next()) {
				return true;
			}
		}
		return false;
	}
}
