/*
 * Deletes pendingquestionnaire rows, with their pendingdata, when the participant behind the
 * pending already has a rawdatavl row for the same veranstaltung. The first pass takes tokens that
 * do not start with digits and an underscore and encrypts them with Stuff. It finds the
 * participant with that token and checks rawdatavl using the encrypted participant id. The second
 * pass joins pendings whose stored token already equals participant.token with that participant's
 * rawdatavl rows. Both passes fill one id list, which is deleted at the end. Nothing runs unless
 * Initializer accepts the connection and the dialect supports altering column types.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Findet Pendings, die ursprünglich Antworten enthaltne, welche trotzdem unbearbeitet geblieben sind.
 * Löscht solche Fälle aus den Pendings.
 */
public class PendingsWithAnswersFix extends Migration {

	private static final Logger logger = Logger.getLogger(PendingsWithAnswersFix.class.getName());


	@Override
	public String getName() {
		return "fix_pendings_w_bewertung";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014, Calendar.SEPTEMBER, 12, 10, 30).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		if (!Initializer.isQuestorProConnection(connection) || !dialect.supportsAlterColumnType()) {
			return;
		}
		List<Integer> deletePendingIds = new ArrayList<>();

		// findet die Pendingquestionnare anhand des Tokens, die im token feld noch unverschlüsselt vorliegen
		Map<String, int[]> unencryptedTokenPendingId = new HashMap<>();
		Statement st = connection.createStatement();
		// The SIMILAR TO pattern excludes tokens made of one or more digits followed by an
		// underscore and more text. For example, '12_ab' is skipped and 'abc' is kept.
		ResultSet rs = st.executeQuery("SELECT token,id,veranstaltungid "
			+ "  FROM pendingquestionnaire "
			+ "  WHERE token IS NOT NULL "
			+ "    AND token NOT SIMILAR TO '[0-9]+_%'");
		while (rs.next()) {
			String token = rs.getString(1);
			// The key is the encrypted token and the value is {pending id, veranstaltung id}. Rows
			// that produce the same key keep only the ids of the last row read.
			unencryptedTokenPendingId.put(Stuff.getInstance().encryptToken(token), new int[]{rs.getInt(2), rs.getInt(3)});
		}
		try (
			PreparedStatement psParticipant = connection.prepareStatement("SELECT id FROM participant WHERE token=?");
			PreparedStatement psCheckRawdata = connection.prepareStatement("SELECT id FROM rawdatavl WHERE veranstaltungid=? AND cryptedparticipantid=?");
		) {
			for (Map.Entry<String, int[]> pendingEntry : unencryptedTokenPendingId.entrySet()) {
				psParticipant.setString(1, pendingEntry.getKey());
				ResultSet rsParticipant = psParticipant.executeQuery();
				// Without a participant holding the encrypted token there is nothing to compare,
				// so the pending stays.
				if (!rsParticipant.next()) {
					continue;
				}

				int[] pendingIds = pendingEntry.getValue();
				// Index 1 is the veranstaltung id. The participant id is encrypted because
				// rawdatavl stores it in cryptedparticipantid.
				psCheckRawdata.setInt(1, pendingIds[1]);
				psCheckRawdata.setString(2, Stuff.getInstance().encryptParticipantId(rsParticipant.getInt(1)));
				// One matching rawdatavl row is enough to mark the pending for deletion.
				if (psCheckRawdata.executeQuery().next()) {
					deletePendingIds.add(pendingIds[0]);
				}
			}
		}

		// verschlüsselter Token

		// von den restlichen Pendingquestionnarien, deren verschlüsselte Tokens in der participant Tabelle vorkommen, werden gelöscht
		try (
			PreparedStatement psPending = connection.prepareStatement(""
				+ "SELECT pq.id"
				+ "   FROM pendingquestionnaire pq, participant p, rawdatavl rv"
				+ "   WHERE p.id=rv.participantid"
				+ "     AND pq.veranstaltungid=rv.veranstaltungid"
				+ "     AND pq.token=p.token");
			ResultSet rsPending = psPending.executeQuery();
		) {
			// The join yields one row per matching rawdatavl row, so an id can be added more than
			// once. A repeated delete of the same id simply affects no rows.
			while (rsPending.next()) {
				deletePendingIds.add(rsPending.getInt(1));
			}
		}

		// löschen
		try (
			PreparedStatement psPendingDataDelete = connection.prepareStatement("DELETE FROM pendingdata WHERE pendingid=?");
			PreparedStatement psPendingDelete = connection.prepareStatement("DELETE FROM pendingquestionnaire WHERE id=?");
		) {
			// pendingdata for an id is deleted before the pendingquestionnaire row itself.
			for (Integer id : deletePendingIds) {
				psPendingDataDelete.setInt(1, id);
				psPendingDataDelete.executeUpdate();

				psPendingDelete.setInt(1, id);
				psPendingDelete.executeUpdate();
			}
		}
	}
}
