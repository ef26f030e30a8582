/*
 * Moves per-evaluation survey texts and flags from old qp_* and use.custom.html.* keys in
 * evalproperties into resultparam rows under new keys, each written with language de and idx 0.
 * migrate runs nine steps one after another. Each step reads all rows of its old key, skips values
 * for which Stuff.isEmptyText is true, and inserts one resultparam row per remaining evaluation.
 * It then deletes the old key, so skipped values are removed as well and survive nowhere.
 * Boolean-style settings are rewritten to ja or nein on the way.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class MultilingualCustomHtmlMigration extends Migration {

	@Override
	public @NonNls String getName() {
		return "makeqpcustomhtmlmultilingual";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2015, Calendar.MARCH, 4, 12, 40).getTime();
	}

	@Override
	public void migrate(Connection aConnection, final SqlDialect aDialect, MigrationContext aContext) throws SQLException {
		// Each step reads a different source key and writes only to resultparam, so no step reads
		// rows that another step has written.
		migrateTabTitle(aConnection, aDialect);
		migrateMoreSurveys(aConnection, aDialect);
		migrateEndlingText(aConnection, aDialect);
		migrateSummaryText(aConnection, aDialect);
		migrateOfflineMessage(aConnection, aDialect);
		migrateOnlineTitle(aConnection, aDialect);
		migrateWelcomeMessage(aConnection, aDialect);
		migrateThankYouMessage(aConnection, aDialect);
		migrateSimpleOnlineSettings(aConnection, aDialect);
	}

	/**
	 * Uses the first portal.title row as a fallback for evaluations whose tab title fails the
	 * Stuff.isEmptyText check.
	 */
	private void migrateTabTitle(Connection aConnection, final SqlDialect aDialect) throws SQLException {
		// Per-evaluation titles come from evalproperties, while the portal.title row in properties
		// supplies the fallback.
		ResultSet r = executeQuery3(aConnection, aDialect, "SELECT evalid, value FROM evalproperties WHERE keyrep='qp_tab_title'");
		ResultSet r2 = executeQuery3(aConnection, aDialect, "SELECT value FROM properties WHERE keyrep='portal.title'");
		PreparedStatement ps = prepare(aConnection, aDialect,
				"INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES (?,?,?,?,?)");
		// Only the first portal.title row is read; if there is none, the fallback stays empty.
		// Example: evaluation 7 has a tab title that Stuff.isEmptyText treats as empty and
		// portal.title is Lehre, so it gets Lehre. With no portal.title row it gets no resultparam
		// row at all.
		String defaultTitle = "";
		if (r2.next()) {
			defaultTitle = r2.getString(1);
		}
		while (r.next()) {
			int evalId = r.getInt(1);
			String value = r.getString(2);
			if (Stuff.isEmptyText(value)) {
				if (Stuff.isEmptyText(defaultTitle)) {
					// nothing to do
					continue;
				} else {
					// use default title
					value = defaultTitle;
				}
			}
			// Old qp_tab_title values become QuestorBorder.tab.title in German at index 0.
			ps.setString(1, "QuestorBorder.tab.title");
			ps.setString(2, "de");
			ps.setInt(3, 0);
			ps.setString(4, value);
			ps.setInt(5, evalId);
			ps.executeUpdate();
		}
		// Both the global and the per-evaluation qp_tab_title rows are removed, including those
		// that produced no insert.
		prepare(aConnection, aDialect, "DELETE FROM properties WHERE keyrep='qp_tab_title'").executeUpdate();
		prepare(aConnection, aDialect, "DELETE FROM evalproperties WHERE keyrep='qp_tab_title'").executeUpdate();
	}

	/**
	 * qp_more_surveys becomes QuestorConfirm.more.surveys. Only evalproperties rows are copied;
	 * properties rows with the old key are just deleted.
	 */
	private void migrateMoreSurveys(Connection aConnection, final SqlDialect aDialect) throws SQLException {
		ResultSet r = executeQuery3(aConnection, aDialect, "SELECT evalid, value FROM evalproperties WHERE keyrep='qp_more_surveys'");
		PreparedStatement ps = prepare(aConnection, aDialect,
				"INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES (?,?,?,?,?)");
		// The loops below share one shape: read, skip when Stuff.isEmptyText is true, insert under the new
		// key, and finally delete the source key.
		while (r.next()) {
			int evalId = r.getInt(1);
			String value = r.getString(2);

			// only migrate, when not empty
			if (Stuff.isEmptyText(value)) {
				continue;
			}

			ps.setString(1, "QuestorConfirm.more.surveys");
			ps.setString(2, "de");
			ps.setInt(3, 0);
			ps.setString(4, value);
			ps.setInt(5, evalId);
			ps.executeUpdate();
		}
		prepare(aConnection, aDialect, "DELETE FROM properties WHERE keyrep='qp_more_surveys'").executeUpdate();
		prepare(aConnection, aDialect, "DELETE FROM evalproperties WHERE keyrep='qp_more_surveys'").executeUpdate();
	}

	/**
	 * Moves qp_endling_text to QuestorConfirm.endlink.text with the same skip and delete rules.
	 */
	private void migrateEndlingText(Connection aConnection, final SqlDialect aDialect) throws SQLException {
		ResultSet r = executeQuery3(aConnection, aDialect, "SELECT evalid, value FROM evalproperties WHERE keyrep='qp_endling_text'");
		PreparedStatement ps = prepare(aConnection, aDialect,
				"INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES (?,?,?,?,?)");
		while (r.next()) {
			int evalId = r.getInt(1);
			String value = r.getString(2);

			// only migrate, when not empty
			if (Stuff.isEmptyText(value)) {
				continue;
			}

			ps.setString(1, "QuestorConfirm.endlink.text");
			ps.setString(2, "de");
			ps.setInt(3, 0);
			ps.setString(4, value);
			ps.setInt(5, evalId);
			ps.executeUpdate();
		}
		prepare(aConnection, aDialect, "DELETE FROM properties WHERE keyrep='qp_endling_text'").executeUpdate();
		prepare(aConnection, aDialect, "DELETE FROM evalproperties WHERE keyrep='qp_endling_text'").executeUpdate();
	}

	/**
	 * Moves qp_summary_text to QuestorConfirm.summarylink.text.
	 */
	private void migrateSummaryText(Connection aConnection, final SqlDialect aDialect) throws SQLException {
		ResultSet r = executeQuery3(aConnection, aDialect, "SELECT evalid, value FROM evalproperties WHERE keyrep='qp_summary_text'");
		PreparedStatement ps = prepare(aConnection, aDialect,
				"INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES (?,?,?,?,?)");
		while (r.next()) {
			int evalId = r.getInt(1);
			String value = r.getString(2);

			// only migrate, when not empty
			if (Stuff.isEmptyText(value)) {
				continue;
			}

			ps.setString(1, "QuestorConfirm.summarylink.text");
			ps.setString(2, "de");
			ps.setInt(3, 0);
			ps.setString(4, value);
			ps.setInt(5, evalId);
			ps.executeUpdate();
		}
		prepare(aConnection, aDialect, "DELETE FROM properties WHERE keyrep='qp_summary_text'").executeUpdate();
		prepare(aConnection, aDialect, "DELETE FROM evalproperties WHERE keyrep='qp_summary_text'").executeUpdate();
	}

	/**
	 * Moves qp_offline_message to QuestorSurveys.offline.message.
	 */
	private void migrateOfflineMessage(Connection aConnection, final SqlDialect aDialect) throws SQLException {
		ResultSet r = executeQuery3(aConnection, aDialect, "SELECT evalid, value FROM evalproperties WHERE keyrep='qp_offline_message'");
		PreparedStatement ps = prepare(aConnection, aDialect,
				"INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES (?,?,?,?,?)");
		while (r.next()) {
			int evalId = r.getInt(1);
			String value = r.getString(2);

			// only migrate, when not empty
			if (Stuff.isEmptyText(value)) {
				continue;
			}

			ps.setString(1, "QuestorSurveys.offline.message");
			ps.setString(2, "de");
			ps.setInt(3, 0);
			ps.setString(4, value);
			ps.setInt(5, evalId);
			ps.executeUpdate();
		}
		prepare(aConnection, aDialect, "DELETE FROM properties WHERE keyrep='qp_offline_message'").executeUpdate();
		prepare(aConnection, aDialect, "DELETE FROM evalproperties WHERE keyrep='qp_offline_message'").executeUpdate();
	}

	/**
	 * Moves qp_online_title to QuestorBorder.online.title, and also drops titles equal to the
	 * evaluation's own name.
	 */
	private void migrateOnlineTitle(Connection aConnection, final SqlDialect aDialect) throws SQLException {
		ResultSet r = executeQuery3(aConnection, aDialect, "SELECT evalid, value FROM evalproperties WHERE keyrep='qp_online_title'");
		PreparedStatement ps = prepare(aConnection, aDialect,
				"INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES (?,?,?,?,?)");
		while (r.next()) {
			int evalId = r.getInt(1);
			String value = r.getString(2);

			// only migrate, when not empty
			if (Stuff.isEmptyText(value)) {
				continue;
			}

			// Runs one lookup per remaining row, with the id embedded in the SQL text as a quoted
			// literal.
			ResultSet evaluation = executeQuery3(aConnection, aDialect, "SELECT name from evaluation where id='" + evalId + "'");
			if (evaluation.next()) {
				String evalName = evaluation.getString(1);

				// only migrate, when not the same as the default one
				if (value.equals(evalName)) {
					continue;
				}
			}

			ps.setString(1, "QuestorBorder.online.title");
			ps.setString(2, "de");
			ps.setInt(3, 0);
			ps.setString(4, value);
			ps.setInt(5, evalId);
			ps.executeUpdate();
		}
		// Titles that were skipped because they matched the name are removed here as well.
		prepare(aConnection, aDialect, "DELETE FROM properties WHERE keyrep='qp_online_title'").executeUpdate();
		prepare(aConnection, aDialect, "DELETE FROM evalproperties WHERE keyrep='qp_online_title'").executeUpdate();
	}

	/**
	 * Moves qp_welcome_message to qpWebWelcome.
	 */
	private void migrateWelcomeMessage(Connection aConnection, final SqlDialect aDialect) throws SQLException {
		ResultSet r = executeQuery3(aConnection, aDialect, "SELECT evalid, value FROM evalproperties WHERE keyrep='qp_welcome_message'");
		PreparedStatement ps = prepare(aConnection, aDialect,
				"INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES (?,?,?,?,?)");
		while (r.next()) {
			int evalId = r.getInt(1);
			String value = r.getString(2);

			// only migrate, when not empty
			if (Stuff.isEmptyText(value)) {
				continue;
			}

			ps.setString(1, "qpWebWelcome");
			ps.setString(2, "de");
			ps.setInt(3, 0);
			ps.setString(4, value);
			ps.setInt(5, evalId);
			ps.executeUpdate();
		}
		prepare(aConnection, aDialect, "DELETE FROM properties WHERE keyrep='qp_welcome_message'").executeUpdate();
		prepare(aConnection, aDialect, "DELETE FROM evalproperties WHERE keyrep='qp_welcome_message'").executeUpdate();
	}

	/**
	 * Moves qp_thankyou_message to qpWebThankYou.
	 */
	private void migrateThankYouMessage(Connection aConnection, final SqlDialect aDialect) throws SQLException {
		ResultSet r = executeQuery3(aConnection, aDialect, "SELECT evalid, value FROM evalproperties WHERE keyrep='qp_thankyou_message'");
		PreparedStatement ps = prepare(aConnection, aDialect,
				"INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES (?,?,?,?,?)");
		while (r.next()) {
			int evalId = r.getInt(1);
			String value = r.getString(2);

			// only migrate, when not empty
			if (Stuff.isEmptyText(value)) {
				continue;
			}

			ps.setString(1, "qpWebThankYou");
			ps.setString(2, "de");
			ps.setInt(3, 0);
			ps.setString(4, value);
			ps.setInt(5, evalId);
			ps.executeUpdate();
		}
		// Unlike the other steps, this one deletes only evalproperties rows; properties rows with
		// qp_thankyou_message are left in place.
		prepare(aConnection, aDialect, "DELETE FROM evalproperties WHERE keyrep='qp_thankyou_message'").executeUpdate();
	}

	/**
	 * Converts qp_simple_online_settings to qpWebUseSimpleSettings, then converts three
	 * use.custom.html page flags to qpWebUseSimpleLayout followed by the page name, all as ja or
	 * nein.
	 */
	private void migrateSimpleOnlineSettings(Connection aConnection, final SqlDialect aDialect) throws SQLException {
		String value;
		ResultSet r = executeQuery3(aConnection, aDialect,
				"SELECT evalid, value FROM evalproperties WHERE keyrep='qp_simple_online_settings'");
		PreparedStatement ps = prepare(aConnection, aDialect,
				"INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES (?,?,?,?,?)");
		while (r.next()) {
			int evalId = r.getInt(1);
			value = r.getString(2);

			// only migrate, when not empty
			if (Stuff.isEmptyText(value)) {
				continue;
			}

			// Only the exact text true maps to ja; any other non-empty value, such as false, TRUE
			// or yes, maps to nein.
			if (value.equals("true")) {
				value = "ja";
			} else {
				value = "nein";
			}

			ps.setString(1, "qpWebUseSimpleSettings");
			ps.setString(2, "de");
			ps.setInt(3, 0);
			ps.setString(4, value);
			ps.setInt(5, evalId);
			ps.executeUpdate();
		}
		prepare(aConnection, aDialect, "DELETE FROM properties WHERE keyrep='qp_simple_online_settings'").executeUpdate();
		prepare(aConnection, aDialect, "DELETE FROM evalproperties WHERE keyrep='qp_simple_online_settings'").executeUpdate();
		// Example: use.custom.html.QuestorLogin with value true for evaluation 5 becomes
		// qpWebUseSimpleLayoutQuestorLogin with value ja for evaluation 5.
		for (String pageKey : new String[] { "ErrorPage", "QuestorConfirm", "QuestorLogin" }) {
			r = executeQuery3(aConnection, aDialect,
					"SELECT evalid, value FROM evalproperties WHERE keyrep='use.custom.html." + pageKey + "'");
			// r and ps are reassigned for each page key, although the insert text is the same each
			// time.
			ps = prepare(aConnection, aDialect, "INSERT INTO resultparam (keyrep, lang, idx, value, evalid) VALUES (?,?,?,?,?)");
			while (r.next()) {
				int evalId = r.getInt(1);
				value = r.getString(2);

				// only migrate, when not empty
				if (Stuff.isEmptyText(value)) {
					continue;
				}

				if (value.equals("true")) {
					value = "ja";
				} else {
					value = "nein";
				}

				ps.setString(1, "qpWebUseSimpleLayout" + pageKey);
				ps.setString(2, "de");
				ps.setInt(3, 0);
				ps.setString(4, value);
				ps.setInt(5, evalId);
				ps.executeUpdate();
			}
			// For the page flags only evalproperties rows are deleted, including the empty ones
			// that were skipped.
			prepare(aConnection, aDialect, "DELETE FROM evalproperties WHERE keyrep='use.custom.html." + pageKey + "'").executeUpdate();
		}
	}
}
