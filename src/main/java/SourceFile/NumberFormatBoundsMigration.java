/*
 * Sets the maxval column of each question from its stored format string. One query reads every
 * format-string attribute row, and each row drives an update of the frage row with the same id.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NumberFormatBoundsMigration extends Migration {

	@Override
	public String getName() {
		return "numberformatbounds";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014, Calendar.NOVEMBER, 20, 11, 0).getTime();
	}

	@Override
	public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException {
		PreparedStatement que = prepare(con, dialect, "SELECT id, att FROM frageatt WHERE attid=?");
		PreparedStatement upd = prepare(con, dialect, "UPDATE frage SET maxval=? WHERE id=?");

		que.setString(1, QuestionMetaKey.FORMAT_STRING.getAttId());

		ResultSet rs = que.executeQuery();
		while (rs.next()) {
			int id = rs.getInt(1);
			upd.setInt(1, maxValueFor(rs.getString(2)));
			upd.setInt(2, id);
			upd.executeUpdate();
		}
	}

	/**
	 * Returns 10 to the power of the count from Strings.countHashes, minus one, so a count of 3
	 * yields 999 and a count of 0 yields 0.
	 */
	private static int maxValueFor(String fs) {
		return (int) Math.pow(10, Strings.countHashes(fs)) - 1;
	}

}
