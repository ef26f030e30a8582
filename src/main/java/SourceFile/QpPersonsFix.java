/*
 * Gives every fach a placeholder person with extid 'dummy'. It then points all person references
 * of that fach's data to this person: bewertung, rawdataperson, rawdata, kommentar, imagecomment
 * and veranstaltung.dozentid. Existing dummy persons are reused through a fachid-to-id map, and
 * missing ones are inserted with an id from personseq. The insert statement and the six update
 * statements are prepared once in migrate and passed to the helpers, which only rebind parameters.
 * Nothing runs unless Initializer accepts the connection.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Legt für die bisherigen Fächer eine Person ohne Informationen
 * an und setzt die Personenbezüge auf diese Person.
 */
public class QpPersonsFix extends Migration {

	public static final Logger logger = Logger.getLogger(QpPersonsFix.class.getName());


	@Override
	public String getName() {
		return "fixqppersons";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2015, 12, 29, 12, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		if (!Initializer.isQuestorProConnection(connection)) {
			return;
		}

		// Mapping Fach -> Person
		Map<Integer, Integer> fachPersonMapping = new HashMap<>();
		ResultSet rsPerson = executeQuery3(connection, dialect, "SELECT id,fachid FROM person WHERE extid='dummy'");
		while (rsPerson.next()) {
			// If one fach has several dummy persons, the last row read decides which id is used.
			fachPersonMapping.put(rsPerson.getInt("fachid"), rsPerson.getInt("id"));
		}

		// Parameters 3 to 5 are the same for every insert and are bound once here. Parameters 1
		// and 2 are bound per fach in createPersonId, and the remaining columns are literals.
		PreparedStatement psPersonInsert = prepare(connection, dialect, "INSERT INTO person (id,fachid,resultspublic,archived,preflang,extid,name,vorname,email,zusatz,title,suffixtitle) VALUES (?,?,?,?,?,'dummy','dummy','dummy','','','','')");
		psPersonInsert.setInt(3, 0);
		psPersonInsert.setInt(4, 0);
		psPersonInsert.setString(5, Language.getDefaultLanguage().getTwoLetterCode());

		// Each update reaches the fach's rows through nested IN subqueries: evaluation, then
		// veranstaltung, then rawdatavl where needed. Parameter 2 is always the fach id.
		PreparedStatement psBewertungUpdate = prepare(connection, dialect, "UPDATE bewertung SET personid=? WHERE veranstaltungid IN ( SELECT id FROM veranstaltung WHERE evalid IN ( SELECT id FROM evaluation WHERE fachid=? ) )");
		PreparedStatement psRawdataPersonUpdate = prepare(connection, dialect, "UPDATE rawdataperson SET personid=? WHERE id IN ( SELECT id FROM rawdatavl WHERE veranstaltungid IN ( SELECT id FROM veranstaltung WHERE evalid IN ( SELECT id FROM evaluation WHERE fachid=? ) ) )");
		PreparedStatement psRawdataUpdate = prepare(connection, dialect, "UPDATE rawdata SET personid=? WHERE id IN ( SELECT id FROM rawdatavl WHERE veranstaltungid IN ( SELECT id FROM veranstaltung WHERE evalid IN ( SELECT id FROM evaluation WHERE fachid=? ) ) )");
		PreparedStatement psKommentarUpdate = prepare(connection, dialect, "UPDATE kommentar SET person=? WHERE veranstaltungid IN ( SELECT id FROM veranstaltung WHERE evalid IN ( SELECT id FROM evaluation WHERE fachid=? ) )");
		PreparedStatement psImageCommentUpdate = prepare(connection, dialect, "UPDATE imagecomment SET person=? WHERE veranstaltungid IN ( SELECT id FROM veranstaltung WHERE evalid IN ( SELECT id FROM evaluation WHERE fachid=? ) )");
		PreparedStatement psDozentUpdate = prepare(connection, dialect, "UPDATE veranstaltung SET dozentid=? WHERE evalid IN ( SELECT id FROM evaluation WHERE fachid=? )");

		// All fach ids are read into a list before any insert or update runs, so the fach query is
		// finished first.
		List<Integer> allFaecher = new ArrayList<>();
		ResultSet rsFach = executeQuery3(connection, dialect, "SELECT id FROM fach");
		while (rsFach.next()) {
			allFaecher.add(rsFach.getInt("id"));
		}

		// für alle Fächer
		for (int fachId : allFaecher) {
			Integer personId = fachPersonMapping.get(fachId);
			if (personId == null) {
				// -> person anlegen
				personId = createPersonId(fachId, psPersonInsert, dialect);
			}

			// References are rewritten for every fach, whether its person was found or just
			// created.
			updateReferences(fachId, personId, psBewertungUpdate, psRawdataPersonUpdate, psRawdataUpdate, psKommentarUpdate, psImageCommentUpdate, psDozentUpdate);
		}
	}

	/**
	 * Overwrites the person reference in all six tables for one fach, binding personId to
	 * parameter 1 and fachId to parameter 2 each time. Every matching row is replaced, whatever
	 * person it pointed to before.
	 */
	private void updateReferences(int fachId, int personId, PreparedStatement psBewertungUpdate, PreparedStatement psRawdataPersonUpdate, PreparedStatement psRawdataUpdate, PreparedStatement psKommentarUpdate, PreparedStatement psImageCommentUpdate, PreparedStatement psDozentUpdate) throws SQLException {
		// bewertung personid von Fach->neuePersonId
		psBewertungUpdate.setInt(1, personId);
		psBewertungUpdate.setInt(2, fachId);
		psBewertungUpdate.executeUpdate();

		// rawdataperson newPersonId
		psRawdataPersonUpdate.setInt(1, personId);
		psRawdataPersonUpdate.setInt(2, fachId);
		psRawdataPersonUpdate.executeUpdate();

		// rawdata newPersonId
		psRawdataUpdate.setInt(1, personId);
		psRawdataUpdate.setInt(2, fachId);
		psRawdataUpdate.executeUpdate();

		// kommentar + image comment: person direkt auf person
		psKommentarUpdate.setInt(1, personId);
		psKommentarUpdate.setInt(2, fachId);
		psKommentarUpdate.executeUpdate();
		psImageCommentUpdate.setInt(1, personId);
		psImageCommentUpdate.setInt(2, fachId);
		psImageCommentUpdate.executeUpdate();

		// dozent: veranstaltung.dozentid
		psDozentUpdate.setInt(1, personId);
		psDozentUpdate.setInt(2, fachId);
		psDozentUpdate.executeUpdate();
	}

	private int createPersonId(int fachId, PreparedStatement psPersonInsert, SqlDialect dialect) throws SQLException {
		// The id is taken from personseq through the dialect before the insert, so it is known
		// without reading generated keys.
		int personId = dialect.nextSequenceValue("personseq");
		psPersonInsert.setInt(1, personId);
		psPersonInsert.setInt(2, fachId);
		psPersonInsert.executeUpdate();

		// The returned id is used by migrate for this fach's reference updates.
		return personId;
	}
}
