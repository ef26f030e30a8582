/*
 * Adds a frageatt row with attid shownotepopup, att 't' and lang '--' for each frage whose note is
 * neither null nor empty.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class UpdateFrageNoteSettingsMigration extends Migration {


	@Override
	public String getName() {
		return "update_frage_note_settings";
	}


	@Override
	public Date getDate() {
		return new GregorianCalendar(2020, Calendar.MARCH, 24, 12, 0).getTime();
	}


	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		// Only the id varies, since attid, att and lang are literals, so one prepared statement
		// serves every question.
		PreparedStatement psSetShowNotePopup = prepare(connection, sqlDialect, "INSERT INTO frageatt (id, attid, att, lang)VALUES (?, 'shownotepopup', 't', '--')");

		ResultSet rsQuestionsWithNotes = executeQuery3(connection, sqlDialect, "SELECT id FROM frage WHERE note IS NOT NULL AND note != ''");

		// Each matching question gets exactly one insert, and with no matching question nothing is
		// inserted.
		while (rsQuestionsWithNotes.next()) {
			psSetShowNotePopup.setInt(1, rsQuestionsWithNotes.getInt(1));
			psSetShowNotePopup.executeUpdate();
		}
	}


}
