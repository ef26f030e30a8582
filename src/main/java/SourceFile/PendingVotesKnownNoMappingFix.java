/*
 * Deletes pendingquestionnaire rows, together with their pendingdata, whose token already appears
 * in wurdebenutzt for the same veranstaltung. Only veranstaltungen whose evaluation has the
 * participant type KNOWN_NO_MAPPING are checked. For each such veranstaltung it maps decoded
 * pending tokens to pending ids and then looks up every used token in that map. Hits from all
 * veranstaltungen are gathered in one set. Deletion starts only after the scan is complete, and
 * pendingdata rows go before their pendingquestionnaire row.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Bekannt ohne Zuordnung: Löscht Pendings, deren Token bereits benutzt wurde.
 */
public class PendingVotesKnownNoMappingFix extends Migration {

	public static final Logger logger = Logger.getLogger(PendingVotesKnownNoMappingFix.class.getName());


	@Override
	public String getName() {
		return "fix_pend_votes_knownnomapping";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2016, Calendar.NOVEMBER, 14, 14, 0).getTime();
	}

	@Override
	public String getDisplayName() {
		return "Unvollständige Bewertungen für bekannte Befragte ohne Antwortzuordnung";
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		/*
		 * Veranstaltungen mit "bekannt ohne Antwortzuordnung"
		 */
		PreparedStatement psKnownVeranstaltungen = prepare(connection, dialect, ""
			+ "SELECT id FROM veranstaltung"
			+ " WHERE evalid IN ("
			+ " SELECT id FROM evaluationatt"
			+ " WHERE attid=?"
			+ " AND att=?"
			+ " )");
		// The attribute key and value come from the SurveyConfigKey and ParticipantType constants
		// rather than literals, so the query follows their stored ids.
		psKnownVeranstaltungen.setString(1, SurveyConfigKey.PARTICIPANT_TYPE.getKey());
		psKnownVeranstaltungen.setString(2, ParticipantType.KNOWN_NO_MAPPING.getDbId());

		/*
		 * Ordnet Token den Pending-IDs zu. Nur gebrauchte Tokens
		 */
		PreparedStatement psTokenOfUsedPending = prepare(connection, dialect, ""
			+ "SELECT id,token"
			+ " FROM pendingquestionnaire"
			+ " WHERE veranstaltungid=?");
		PreparedStatement psUsedTokens = prepare(connection, dialect, ""
			+ "SELECT token"
			+ " FROM wurdebenutzt"
			+ " WHERE veranstaltungid=?");

		/*
		 * Pendings, die zusätzlich gespeichert wurden
		 */
		Set<Integer> additionalPendingIds = new HashSet<>();
		ResultSet rsKnownVeranstaltungen = psKnownVeranstaltungen.executeQuery();
		while (rsKnownVeranstaltungen.next()) {
			int eventId = rsKnownVeranstaltungen.getInt(1);
			psTokenOfUsedPending.setInt(1, eventId);
			Map<String, Integer> tokenToPendingId = new HashMap<>();
			ResultSet rsTokenOfUsedPending = psTokenOfUsedPending.executeQuery();
			while (rsTokenOfUsedPending.next()) {
				// Pending tokens are decoded with AccessToken.decodeToken before they become keys,
				// while wurdebenutzt tokens are compared exactly as read. If two pendings decode
				// to the same token, the later row overwrites the earlier id, and only that one
				// can be collected.
				tokenToPendingId.put(AccessToken.decodeToken(rsTokenOfUsedPending.getString("token")), rsTokenOfUsedPending.getInt("id"));
			}
			// A veranstaltung without pendings cannot yield a match, so its wurdebenutzt query is
			// skipped.
			if (tokenToPendingId.isEmpty()) {
				continue;
			}

			psUsedTokens.setInt(1, eventId);
			ResultSet rsUsedToken = psUsedTokens.executeQuery();
			while (rsUsedToken.next()) {
				String token = rsUsedToken.getString("token");
				// A used token with no pending in this veranstaltung gives null and is ignored.
				Integer pendingId = tokenToPendingId.get(token);
				if (pendingId != null) {
					// The set absorbs duplicates, for example one token listed twice in
					// wurdebenutzt, so each pending is deleted once.
					additionalPendingIds.add(pendingId);
				}
			}
		}

		/*
		 * Löschen
		 */
		PreparedStatement psPendingdataDelete = prepare(connection, dialect, "DELETE FROM pendingdata WHERE pendingid=?");
		PreparedStatement psPendingQuestionnaireDelete = prepare(connection, dialect, "DELETE FROM pendingquestionnaire WHERE id=?");
		// pendingdata keyed by pendingid is removed first, so no pendingdata row is left pointing
		// at a deleted pending.
		for (int pendingId : additionalPendingIds) {
			psPendingdataDelete.setInt(1, pendingId);
			psPendingdataDelete.executeUpdate();

			psPendingQuestionnaireDelete.setInt(1, pendingId);
			psPendingQuestionnaireDelete.executeUpdate();
		}

	}

}
