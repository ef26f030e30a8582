/*
 * Edits JSON arrays stored in fachmetadata whose text contains __Review or __Gereviewte. Each
 * distinct value is parsed, its entries are adjusted by key, and the re-serialised array replaces
 * every row holding the old text. The "__Gereviewte Version" entry is removed, and
 * "__Reviewzustand" gets value_editable and hidden set to the string "false". "__Reviewer" gets
 * active set to the string "true".
 */
package SourceFile;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class ChangeFridaReviewParams extends Migration {
	public final static Logger LOG = Logger.getLogger(ChangeFridaReviewParams.class.getName());

	@Override
	public String getName() {
		return "change_frida_review_params";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2023, Calendar.SEPTEMBER, 25, 12, 0).getTime();
	}

	@Override
	@SneakyThrows
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) {
		PreparedStatement update = prepare(connection, sqlDialect, "UPDATE fachmetadata SET value=? WHERE value=?");
		PreparedStatement select = prepare(connection, sqlDialect, "SELECT DISTINCT(value) FROM fachmetadata WHERE value LIKE ? %s OR value LIKE ? %s".formatted(sqlDialect.likeEscapeClause(), sqlDialect.likeEscapeClause()));
		// Both patterns are bound without escaping, so in LIKE each underscore matches any single
		// character, and the search may return values beyond these exact labels.
		select.setString(1, "%__Review%");
		select.setString(2, "%__Gereviewte%");

		try (ResultSet rs = select.executeQuery()) {
			while (rs.next()) {
				final String old = rs.getString(1);
				
				// Every returned value must parse as a JSON array of objects, each with a "key"
				// string. Otherwise the parser exception escapes through @SneakyThrows and the
				// migration stops.
				JSONArray json = new JSONArray(old);
				for (int i=0; i<json.length(); i++) {
					JSONObject entry = json.getJSONObject(i);
					
					if (entry.getString("key").equals("__Gereviewte Version")) {
						// For example, in [A, Gereviewte, B], removing index 1 moves B to index 1,
						// and the decrement makes the next pass visit B instead of skipping it.
						json.remove(i);
						// stay on the same index after removing
						i--;
					} else if (entry.getString("key").equals("__Reviewzustand")) {
						entry.put("value_editable", "false");
						entry.put("hidden", "false");
					} else if (entry.getString("key").equals("__Reviewer")) {
						entry.put("active", "true");
					}
				}
				
				// toString writes compact JSON, so the stored layout can change even where no
				// entry was edited.
				update.setString(1, json.toString());
				update.setString(2, old);
				update.executeUpdate();
			}
		}
	}
}
