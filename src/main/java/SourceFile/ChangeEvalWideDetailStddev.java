/*
 * Copies every resultparam row keyed ewrDisFork into a new row keyed ewrProfileDisFork with a
 * single INSERT ... SELECT. Language, index, values, evaluation and binary data are kept, and
 * lastmodified is set to the current time.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class ChangeEvalWideDetailStddev extends Migration {

	@Override
	@NonNls
	public String getName() {
		return "change_eval_wide_detail_stddev";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2018, Calendar.MAY, 8, 16, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		final PreparedStatement copy = prepare(connection, sqlDialect,
				"INSERT INTO resultparam (keyrep,lang,idx,value,evalid,mimetype,binaryvalue,lastmodified)" +
				" SELECT ? AS keyrep,lang,idx,value,evalid,mimetype,binaryvalue,? AS lastmodified" +
				" FROM resultparam WHERE keyrep=?");
		copy.setString(1, "ewrProfileDisFork");
		// All copied rows share this one timestamp, taken once from the JVM clock in milliseconds.
		copy.setTimestamp(2, new Timestamp(new Date().getTime()));
		copy.setString(3, "ewrDisFork");
		copy.executeUpdate();
	}
}
