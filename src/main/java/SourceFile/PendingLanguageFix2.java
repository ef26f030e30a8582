/*
 * Performs the same repair as the first language fix under its own migration name:
 * pendingquestionnaire rows with lang '--' receive the first configured language of their
 * veranstaltung. If none is configured, they receive the default language's two-letter code.
 * Languages are gathered per veranstaltung into a map before any row is updated, and then one
 * update per map entry writes them.
 */
package SourceFile;

import de.talvano.common.Language;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Korrigiert gelegentliche Stellen, bei denen in pendingquestionnaire ein '--' als
 * lang gesetzt wurde.
 */
public class PendingLanguageFix2 extends Migration {

	private static final Logger logger = Logger.getLogger(PendingLanguageFix2.class.getName());


	@Override
	public String getName() {
		return "fix_pending_lang2";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2017, Calendar.OCTOBER, 25, 17, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
		// The fallback is computed once and used for every veranstaltung that has no entry in
		// veranstaltunglanguages.
		String fallBackLang = Language.getDefaultLanguage().getTwoLetterCode();
		// Map von Veranstaltung-ID auf ihre erste Sprache
		PreparedStatement psEventLang = prepare(connection, dialect, dialect.limitOne("SELECT lang FROM veranstaltunglanguages WHERE veranstaltungid=? ORDER BY place"));
		Map<Integer, String> eventLangs = new HashMap<>();
		// DISTINCT keeps the lookup to one query per affected veranstaltung.
		ResultSet rs = executeQuery3(connection, dialect, "SELECT DISTINCT(veranstaltungid) FROM pendingquestionnaire WHERE lang='--'");
		while (rs.next()) {
			int eventId = rs.getInt("veranstaltungid");
			psEventLang.setInt(1, eventId);
			ResultSet rsLang = psEventLang.executeQuery();
			String lang;
			// limitOne with ORDER BY place picks the language with the lowest place. Without any
			// row, fallBackLang applies.
			if (rsLang.next()) {
				lang = rsLang.getString("lang");
			}
			else {
				lang = fallBackLang;
			}
			eventLangs.put(eventId, lang);
		}

		// Only rows still holding '--' are changed, so pendings with a valid language in the same
		// veranstaltung keep it.
		PreparedStatement psPendingUpdate = prepare(connection, dialect, "UPDATE pendingquestionnaire SET lang=? WHERE veranstaltungid=? AND lang='--'");
		for (Map.Entry<Integer, String> e : eventLangs.entrySet()) {
			psPendingUpdate.setString(1, e.getValue());
			psPendingUpdate.setInt(2, e.getKey());
			psPendingUpdate.executeUpdate();
		}
	}
}
