/*
 * Runs one lookup of course ids and one prepared UPDATE per id against rawdatavl. The lookup goes
 * through evaluationatt, matching the participant type key to the KNOWN_NO_MAPPING database id;
 * both statements are prepared before the loop and reused for each row.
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

public class FixVotesKnownNoMappingMigration extends Migration {

	@SuppressWarnings("unused")
	public static final Logger LOG = Logger.getLogger(FixVotesKnownNoMappingMigration.class.getName());

	@Override
	public String getName() {
		return "fix_votes_knownnomapping";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2023, Calendar.JULY, 14, 15, 0).getTime();
	}

	@Override
	public void migrate(Connection conn, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
		// removes the participant link from the votes of all courses whose evaluation
		// has the participant type KNOWN_NO_MAPPING
		PreparedStatement getfids = prepare(conn, dialect, "SELECT id FROM veranstaltung" +
				" WHERE evalid IN (SELECT id FROM evaluationatt WHERE attid=? AND att=?)");
		// The key string and database id come from the enums, so an attribute row is matched only
		// if it stores exactly these forms.
		getfids.setString(1, SurveyConfigKey.PARTICIPANT_TYPE.getKey());
		getfids.setString(2, ParticipantType.KNOWN_NO_MAPPING.getDbId());
		PreparedStatement upd = prepare(conn, dialect, "UPDATE rawdatavl" +
				" SET participantid=NULL, cryptedparticipantid=NULL WHERE veranstaltungid=?");
		
		ResultSet rs = getfids.executeQuery();
		while(rs.next()) {
			// Each course id is rebound before executing; a course with no rawdatavl rows updates
			// nothing, and a second run writes the same nulls again.
			upd.setInt(1, rs.getInt(1));
			upd.executeUpdate();
		}
	}

}
