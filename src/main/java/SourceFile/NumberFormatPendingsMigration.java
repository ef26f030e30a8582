/*
 * Rewrites the pending answers to number-format questions into a single resolved value. For each
 * question with a format-string attribute, it collects the pending answers that are not among the
 * question's type-0 possible answers for the questionnaire's language, grouped by pending id. Each
 * group is deleted and, if resolveCode can assemble and parse a number from it, replaced by one
 * row holding that number. resolveCode builds the answer text with buildAnswer. buildAnswer walks
 * the segments from splitSegments, fills each run of # from the code tagged with its placeholder,
 * and copies the literal segments.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NumberFormatPendingsMigration extends Migration {

	@Override
	public String getName() {
		return "numberformatpendings";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014, Calendar.NOVEMBER, 20, 12, 0).getTime();
	}

	@Override
	public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
		PreparedStatement persPQ = prepare(con, dialect, "SELECT id, att FROM frageatt WHERE attid=?");
		// pendingdata.frageid is bound as a string, hence the CAST to INT when it is compared with
		// istmoeglich.frageid; answers that match a type-0 possible answer in the questionnaire's
		// language are left alone.
		PreparedStatement persPQ2 = prepare(con, dialect,
				"SELECT pd.pendingid, pd.antwort FROM pendingdata AS pd"
				+ " WHERE pd.frageid=?"
				+ " AND pd.antwort NOT IN ("
				+ " SELECT im.antwort FROM pendingquestionnaire AS pq, istmoeglich AS im"
				+ " WHERE pq.id=pd.pendingid"
				+ " AND pq.lang=im.lang"
				+ " AND CAST(pd.frageid AS INT)=im.frageid"
				+ " AND im.type=0"
				+ ")");
		PreparedStatement updPQ = prepare(con, dialect, "DELETE FROM pendingdata WHERE pendingid=? AND frageid=?");
		PreparedStatement insPQ = prepare(con, dialect, "INSERT INTO pendingdata (pendingid, frageid, antwort) VALUES (?, ?, ?)");

		persPQ.setString(1, QuestionMetaKey.FORMAT_STRING.getAttId());
		ResultSet rs = persPQ.executeQuery();
		while (rs.next()) {
			final String frageid = Integer.toString(rs.getInt(1));
			final String formatString = rs.getString(2);
			persPQ2.setString(1, frageid);
			ResultSet rs2 = persPQ2.executeQuery();
			// Groups the remaining answer codes by pending id.
			Map<Integer, List<String>> antw13 = new HashMap<Integer, List<String>>();
			while (rs2.next()) {
				int sid = rs2.getInt(1);
				String antwort = rs2.getString(2);
				List<String> codes = antw13.get(sid);
				if (codes == null) {
					codes = new ArrayList<String>();
					antw13.put(sid, codes);
				}
				codes.add(antwort);
			}
			// The question id is bound once for both statements; JDBC keeps a parameter value
			// until it is set again, so only the pending id changes inside the loop.
			updPQ.setString(2, frageid);
			insPQ.setString(2, frageid);
			for (int sid : antw13.keySet()) {
				List<String> codes = antw13.get(sid);
				updPQ.setInt(1, sid);
				// The delete runs before resolving, so a group whose value cannot be parsed ends
				// with no rows for this question.
				updPQ.executeUpdate();
				String antw2 = resolveCode(codes, formatString);
				if (antw2 != null) {
					insPQ.setInt(1, sid);
					insPQ.setString(3, antw2);
					insPQ.executeUpdate();
				}
			}
		}
	}

	public static String resolveCode(List<String> codes, String formatString) {
		Integer value = Strings.parseValue(buildAnswer(codes, formatString), formatString);
		if (value == null) {
			return null;
		}
		return Integer.toString(value);
	}

	private static String buildAnswer(List<String> codes, String formatString) {
		StringBuilder answer = new StringBuilder();
		boolean standalone = Strings.isStandalonePattern(Strings.getCore(formatString));
		List<String> parts = splitSegments(formatString, true);
		for (String part : parts) {
			if (part.startsWith("#")) {
				int width = 0;
				// Counts only the leading # signs, ignoring the _n suffix: for the part ##_1 the
				// width is 2, so a code ##_1_7 becomes 7, then 07 unless the core pattern is
				// standalone.
				for (int i = 0; i < part.length() && part.charAt(i) == '#'; ++i) {
					width += 1;
				}
				for (String s : codes) {
					if (s.startsWith(part)) {
						s = s.replaceFirst("^\\Q" + part + "\\E_(.*)", "$1");
						if (!standalone) {
							while (s.length() < width) {
								s = "0" + s;
							}
						}
						answer.append(s);
						break;
					}
				}
			}
			else {
				answer.append(Strings.unescape(part));
			}
		}
		return answer.toString();
	}

	/**
	 * Splits a format into literal runs and # runs, numbering the # runs when asked. For example,
	 * ##-# gives ##_1, - and #_2, and an escaped \# stays in the literal as \# so that
	 * Strings.unescape can handle it later.
	 */
	private static List<String> splitSegments(String s, boolean numbering) {
		final int ACCU = 0;
		final int ESCAPE = 1;
		List<String> re = new ArrayList<String>();
		StringBuilder literal = new StringBuilder();
		StringBuilder placeholder = new StringBuilder();
		int state = ACCU;
		int offset = 1;
		for (int i = 0; i < s.length(); ++i) {
			String token = s.substring(i, i + 1);
			if (state == ACCU && Messages.equalsCollated(token, "#")) {
				if (literal.length() > 0) {
					re.add(literal.toString());
					literal.setLength(0);
				}
				placeholder.append(token);
			}
			else if (state == ACCU && Messages.equalsCollated(token, "\\")) {
				state = ESCAPE;
			}
			else {
				if (placeholder.length() > 0) {
					if (numbering) {
						placeholder.append("_");
						placeholder.append(offset++);
					}
					re.add(placeholder.toString());
					placeholder.setLength(0);
				}
				if (state != ACCU) {
					literal.append("\\");
				}
				literal.append(token);
				state = ACCU;
			}
		}
		if (placeholder.length() > 0) {
			if (numbering) {
				placeholder.append("_");
				placeholder.append(offset);
			}
			re.add(placeholder.toString());
		}
		else if (literal.length() > 0) {
			re.add(literal.toString());
		}
		return re;
	}

}
