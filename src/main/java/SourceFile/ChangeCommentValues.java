/*
 * Rewrites the six comment keys from 'nein'/'ja' to 'none'/'after', then replaces each ewrShow row
 * with rows for ewrShowQuest, ewrShowOthAns and ewrShowFTA. The new rows copy the old row's
 * evalid, lang and idx, and their values depend on which of four texts the old row held. One
 * insert statement is reused throughout, with only the changed parameters set again per row.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class ChangeCommentValues extends Migration {

	@Override
	@NonNls
	public String getName() {
		return "change_comment_values";
	}

	@Override
	public Date getDate() {
		Calendar cal = new GregorianCalendar( 2015, Calendar.MARCH, 2, 14, 0);

		return cal.getTime();
	}

	@NonNls
	private static final String[] commentKeys = { "dozInclFTA", "dozOthAns", "ausOthAns", "ausInclFTA", "tutInclFTA",
		"tutOthAns"};

	@Override
	public void migrate( final Connection c, final SqlDialect d, MigrationContext migrationContext ) throws SQLException {
		// The two updates cannot overlap, because a row changed to 'none' no longer matches 'ja'.
		for (final String keyrep : commentKeys) {
			executeUpdate3( c, d,
					"UPDATE resultparam SET value='none' WHERE keyrep='" + keyrep + "' AND value='nein'");
			executeUpdate3( c, d,
					"UPDATE resultparam SET value='after' WHERE keyrep='" + keyrep + "' AND value='ja'");
		}

		final PreparedStatement psIns =
				prepare( c, d, "INSERT INTO resultparam(keyrep,evalid,lang,idx,value) VALUES (?,?,?,?,?)");

		final PreparedStatement psQuery =
				prepare( c, d,
						"SELECT evalid, lang, idx FROM resultparam WHERE keyrep='ewrShow' AND value=?");

		psQuery.setString( 1, "Ankreuzfragen inkl. Sonstiges-Antworten und Textkommentare");
		final ResultSet rs1 = psQuery.executeQuery();
		// Parameters 2 to 4 copy evalid, lang and idx from the old row, so all three new rows sit
		// in its position.
		while (rs1.next()) {
			psIns.setInt( 4, rs1.getInt( 3));
			psIns.setString( 3, rs1.getString( 2));
			psIns.setInt( 2, rs1.getInt( 1));

			// For this text the values are ewrShowQuest 'ja', ewrShowOthAns 'after' and ewrShowFTA
			// 'after'.
			psIns.setString( 5, "ja");
			psIns.setString( 1, "ewrShowQuest");
			psIns.executeUpdate();

			psIns.setString( 5, "after");
			final String[] otherKeys = { "ewrShowOthAns", "ewrShowFTA"};
			for (final String keyrep : otherKeys) {
				psIns.setString( 1, keyrep);
				psIns.executeUpdate();
			}
		}

		psQuery.setString( 1, "Nur Ankreuzfragen");
		final ResultSet rs2 = psQuery.executeQuery();
		while (rs2.next()) {
			psIns.setInt( 4, rs2.getInt( 3));
			psIns.setString( 3, rs2.getString( 2));
			psIns.setInt( 2, rs2.getInt( 1));

			// For this text the values are 'ja', 'none' and 'none'.
			psIns.setString( 5, "ja");
			psIns.setString( 1, "ewrShowQuest");
			psIns.executeUpdate();

			psIns.setString( 5, "none");
			final String[] otherKeys = { "ewrShowOthAns", "ewrShowFTA"};
			for (final String keyrep : otherKeys) {
				psIns.setString( 1, keyrep);
				psIns.executeUpdate();
			}
		}

		psQuery.setString( 1, "Ankreuzfragen inkl. Sonstiges-Antworten");
		final ResultSet rs3 = psQuery.executeQuery();
		psIns.setString( 5, "after");
		while (rs3.next()) {
			psIns.setInt( 4, rs3.getInt( 3));
			psIns.setString( 3, rs3.getString( 2));
			psIns.setInt( 2, rs3.getInt( 1));

			// For this text the values are 'ja', 'after' and 'none'.
			psIns.setString( 5, "ja");
			psIns.setString( 1, "ewrShowQuest");
			psIns.executeUpdate();

			psIns.setString( 5, "after");
			psIns.setString( 1, "ewrShowOthAns");
			psIns.executeUpdate();

			psIns.setString( 5, "none");
			psIns.setString( 1, "ewrShowFTA");
			psIns.executeUpdate();
		}

		psQuery.setString( 1, "Nur Kommentare");
		final ResultSet rs4 = psQuery.executeQuery();
		psIns.setString( 5, "after");
		while (rs4.next()) {
			psIns.setInt( 4, rs4.getInt( 3));
			psIns.setString( 3, rs4.getString( 2));
			psIns.setInt( 2, rs4.getInt( 1));

			// For this text the values are 'nein', 'none' and 'after'.
			psIns.setString( 5, "nein");
			psIns.setString( 1, "ewrShowQuest");
			psIns.executeUpdate();

			psIns.setString( 5, "none");
			psIns.setString( 1, "ewrShowOthAns");
			psIns.executeUpdate();

			psIns.setString( 5, "after");
			psIns.setString( 1, "ewrShowFTA");
			psIns.executeUpdate();
		}

		// Also removes ewrShow rows whose value matched none of the four texts; those rows get no
		// replacement.
		executeUpdate3( c, d, "DELETE FROM resultparam WHERE keyrep='ewrShow'");
	}

}
