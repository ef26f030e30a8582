/*
 * Adds two columns to resultparam so that a parameter can hold a binary value next to its mime
 * type.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BinaryDbParam extends Migration
{
	@Override
	public String getName()
	{
		return "binary_dbparam";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2013,Calendar.APRIL, 21, 23, 0).getTime();
	}

	@Override
	public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext) throws SQLException
	{
		// Each ALTER text is passed through dialect.applyRules before it runs on its own
		// Statement, so the types written here reach the database only after those rules.
		String sql = dialect.applyRules("ALTER TABLE resultparam ADD COLUMN mimetype VARCHAR(30)");
		Statement st = con.createStatement();
		st.executeUpdate(sql);

		sql = dialect.applyRules("ALTER TABLE resultparam ADD COLUMN binaryvalue BYTEA");
		st = con.createStatement();
		st.executeUpdate(sql);
	}
}
