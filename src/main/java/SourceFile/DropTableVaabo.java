/*
 * Migration that drops the vaabo table with a plain DROP TABLE through the dialect. There is no
 * if-exists check, so the statement fails when the table is absent.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DropTableVaabo extends Migration {

	@Override
	public String getName() {
		return "drop_table_vaabo";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2017, Calendar.NOVEMBER, 21, 14, 0 ).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException {
		executeUpdate3(connection,dialect, "DROP TABLE vaabo");
	}
}
