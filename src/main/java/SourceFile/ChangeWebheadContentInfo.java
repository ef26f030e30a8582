/*
 * Moves the contentinfo role in the qpWebHead result parameter from a footer list to a wrapping
 * div, leaving the list items unchanged. It does nothing unless the Initializer check on the
 * connection returns true. Each value is read, rewritten when the pattern is found, and written
 * back by matching its old text.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeWebheadContentInfo extends Migration {
	@Override
	public String getName() {
		return "change_webhead_bitv_contentinfo";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2022, Calendar.OCTOBER, 7, 14, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		if (!Initializer.isQuestorProConnection(connection)) {
			return;
		}
		
		// (.+?) captures the list content lazily up to the first </ul>. Without DOTALL the dot
		// does not cross line breaks, so a list spread over several lines is not found and its row
		// is skipped.
		Pattern pattern = Pattern.compile("<ul class=\"box-footing content-width\" role=\"contentinfo\">(.+?)</ul>");
		
		PreparedStatement select = prepare(connection, sqlDialect, "SELECT value FROM resultparam WHERE keyrep=?");
		PreparedStatement update = prepare(connection, sqlDialect, "UPDATE resultparam SET value=? WHERE keyrep=? AND value=?");
		
		String keyrep = "qpWebHead";
		select.setString(1, keyrep);
		ResultSet rs = select.executeQuery();
		while (rs.next()) {
			String current = rs.getString("value");
			
			Matcher matcher = pattern.matcher(current);
			if (!matcher.find()) continue;
			
			// quoteReplacement keeps any $ or backslash in the captured items literal in the
			// replacement.
			update.setString(1, matcher.replaceAll("<div role=\"contentinfo\">\n    <ul class=\"box-footing content-width\">" + Matcher.quoteReplacement(matcher.group(1)) + "</ul>\n</div>"));
			update.setString(2, keyrep);
			// Matching on the old value as well as the key limits each UPDATE to rows with exactly
			// the text that was read.
			update.setString(3, current);
			update.executeUpdate();
		}
	}
}
