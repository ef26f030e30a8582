/*
 * Adds a boolean archived column with default false to the fridaexam table through the dialect's
 * add-column helper, so every existing exam starts out unarchived.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddArchivedFridaExams extends Migration
{
	@Override
	public String getName()
	{
		return "add_archived_fridaexams";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2023,Calendar.JULY,18,8,0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect dialect, MigrationContext migrationContext) throws SQLException
	{
		dialect.addColumnWithDefault(connection,"fridaexam","archived","BOOLEAN","false");
	}
}
