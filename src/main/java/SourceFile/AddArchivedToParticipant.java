/*
 * Adds a boolean archived column with default false to the participant table through the dialect,
 * so every existing participant starts out unarchived.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddArchivedToParticipant extends Migration
{
	@Override
	public String getName()
	{
		return "addarchivedtoparticipant";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2015,12,30,19,0).getTime();
	}

	@Override
	public void migrate(Connection c, SqlDialect dialect, MigrationContext migrationContext) throws SQLException
	{
		dialect.addColumnWithDefault(c,"participant","archived","BOOLEAN","false");
	}
}
