/*
 * Converts the review state of the __Reviewzustand attribute from three internal codes to display
 * texts. It first updates fragenkatalogattstring by exact att match, then edits the pretty-printed
 * JSON text in fachmetadata. For fachmetadata, each distinct value containing the key has the
 * __Reviewzustand block cut out with a regex. In that block the quoted codes and "hidden": true
 * are replaced, and the whole value is written back by matching its old text. Text outside the
 * block stays as it was.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeFridaReviewValues extends Migration {
	public final static Logger LOG = Logger.getLogger(ChangeFridaReviewValues.class.getName());

	@Override
	public String getName() {
		return "change_frida_review_values";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2023, Calendar.SEPTEMBER, 7, 12, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		// Old review state keys mapped to the new display values
		Map<String, String> from_to = Map.of(
				"is_reviewed", "freigegeben",
				"needs_disucssion", "in Diskussion",
				"needs_action", "offen");
		
		PreparedStatement prep = prepare(connection, sqlDialect, "UPDATE fragenkatalogattstring SET att=? WHERE attid='__Reviewzustand' AND att=?");
		for (Map.Entry<String, String> fromTS : from_to.entrySet()) {
			prep.setString(1, fromTS.getValue());
			prep.setString(2, fromTS.getKey());
			prep.executeUpdate();
		}
		
		// Same in fachmetadata
		PreparedStatement update = prepare(connection, sqlDialect, "UPDATE fachmetadata SET value=? WHERE value=?");
		PreparedStatement select = prepare(connection, sqlDialect, "SELECT DISTINCT(value) FROM fachmetadata WHERE value LIKE ?" + sqlDialect.likeEscapeClause());
		// escapeLike keeps the underscores of __Reviewzustand literal. The quotes, the space after
		// the colon and the trailing comma tie the match to that exact JSON layout.
		select.setString(1, "%" + sqlDialect.escapeLike("\"key\": \"__Reviewzustand\",") + "%");
		ResultSet rs = select.executeQuery();
		
		// MULTILINE lets ^ match at each line start and DOTALL lets .*? cross lines. Group 1
		// therefore runs from a "{" indented by two spaces, followed by a line "    "key":
		// "__Reviewzustand"", lazily up to the first line that starts with two spaces and "}".
		Pattern pattern = Pattern.compile("^  (\\{\n    \"key\": \"__Reviewzustand\".*?(?>^  \\}))", Pattern.DOTALL | Pattern.MULTILINE);
		while (rs.next()) {
			String old = rs.getString(1);
			
			Matcher matcher = pattern.matcher(old);
			if (!matcher.find()) {
				// A value that passed the LIKE but not this layout, for example JSON indented with
				// tabs, stops the whole migration here.
				throw new IllegalStateException("expected to find some review block");
			}
			String oldGroup = matcher.group(1);
			String replaceWhat = oldGroup;
			// String.replace instead of matcher.replaceFirst, which would interpret the replacement text
			
			for (Map.Entry<String, String> fromTS : from_to.entrySet()) {
				// Codes are replaced only with their surrounding quotes, so "needs_action" becomes
				// "offen" while a bare needs_action inside other text stays.
				replaceWhat = replaceWhat.replace("\"" + fromTS.getKey() + "\"", "\"" + fromTS.getValue() + "\"");
			}
			replaceWhat = replaceWhat.replace("\"hidden\": true", "\"hidden\": false");
			
			// String.replace swaps every occurrence of the block text in the value, not only the
			// one the matcher found.
			String newTS = old.replace(oldGroup, replaceWhat);

			update.setString(1, newTS);
			update.setString(2, old);
			update.executeUpdate();
		}
	}
}
