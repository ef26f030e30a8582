/*
 * Rewrites answers stored as '-98' on questions with typ 0. For each such question it deletes the
 * bewertung rows with that answer and looks up the reihenfolge of the question's istmoeglich row
 * with type=1. It then moves imagecomment, kommentar and rawdata entries from -98 to that
 * reihenfolge. The five prepared statements are created once and rebound for each question inside
 * the one loop over the driving query. A question without a type=1 row stops the migration with an
 * exception, and rows already changed for earlier questions are not undone here.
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
 * Korrigiert die Sonstige-Antworten
 * und die zugeordneten Kommentare.
 */
public class OtherAnswersFix extends Migration {

	private static final Logger logger = Logger.getLogger(OtherAnswersFix.class.getName());


	@Override
	public String getName() {
		return "fix_paper_xml_1_other_answers";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2017, Calendar.FEBRUARY, 9, 12, 0).getTime();
	}

	@Override
	public String getDisplayName() {
		return "Sonstige Antworten korrigieren";
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		PreparedStatement bewertungLoeschen = prepare(connection, dialect, "DELETE FROM bewertung WHERE klickfrageid=? AND antwort='-98'");
		PreparedStatement markierteAntwort = prepare(connection, dialect, "SELECT reihenfolge FROM istmoeglich WHERE frageid=? AND type=1");
		PreparedStatement dataUpdate = prepare(connection, dialect, "UPDATE rawdata SET antwort=?, processed=? WHERE frageid=? AND antwort='-98'");
		PreparedStatement kommentarUpdate = prepare(connection, dialect, "UPDATE kommentar SET antwortid=? WHERE frageid=? AND antwortid=-98");
		PreparedStatement imagecommentUpdate = prepare(connection, dialect, "UPDATE imagecomment SET antwortid=? WHERE frageid=? AND antwortid=-98");

		// The join returns a question id once per matching rawdata row, so an id can repeat. A
		// repeat does nothing harmful, because every statement in the loop only touches rows that
		// still carry -98.
		ResultSet rs = executeQuery3(connection, dialect, ""
			+ "SELECT f.id FROM rawdata r, frage f"
			+ " WHERE r.frageid=f.id AND f.typ=0 AND r.antwort='-98'");
		while (rs.next()) {
			// alle Sonst-Antworten löschen
			int questionId = rs.getInt(1);
			bewertungLoeschen.setInt(1, questionId);
			bewertungLoeschen.executeUpdate();

			// richtige Sonst-Antwort ermitteln
			markierteAntwort.setInt(1, questionId);
			ResultSet rsAn = markierteAntwort.executeQuery();
			// Only the first row is read. If several type=1 rows exist for a question, the
			// database's row order decides which reihenfolge is used.
			if (rsAn.next()) {
				int sonstAntwort = rsAn.getInt(1);

				// Kommentare versetzen
				imagecommentUpdate.setInt(1, sonstAntwort);
				imagecommentUpdate.setInt(2, questionId);
				imagecommentUpdate.executeUpdate();
				kommentarUpdate.setInt(1, sonstAntwort);
				kommentarUpdate.setInt(2, questionId);
				kommentarUpdate.executeUpdate();

				// rawdata
				dataUpdate.setString(1, String.valueOf(sonstAntwort));
				dataUpdate.setBoolean(2, false);
				dataUpdate.setInt(3, questionId);
				dataUpdate.executeUpdate();
			}
			else {
				// A missing type=1 row ends the whole run rather than leaving that question's -98
				// rows in place.
				throw new IllegalStateException("Could not find correct other answer for question ID=" + questionId);
			}
		}
	}
}
