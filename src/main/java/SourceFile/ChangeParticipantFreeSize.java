package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

import static java.util.Calendar.NOVEMBER;

/**
 * Migration for expansion of participant table fields.
 */
public class ChangeParticipantFreeSize extends Migration {
	/**
	 * @see Migration#getName()
	 */
	@Override
	public String getName() {
		// Identity of the participant column migration.
		return "change_participant_free_size";
	}

	/**
	 * @see Migration#getDate()
	 */
	@Override
	public Date getDate() {
		// This migration is dated before the key migrations, so it runs earlier in the sequence.
		return new GregorianCalendar(2021, NOVEMBER, 17, 11, 00).getTime();
	}

	/**
	 * @see Migration#migrate(Connection, SqlDialect, MigrationContext)
	 */
	@Override
	public void migrate(Connection conn, SqlDialect sd, MigrationContext ctx) throws SQLException {
		// Widens the five existing free-text columns to 4000 characters each; addColumn replaces
		// each column with a copy of the new type, keeping its values.
		sd.addColumn(conn, "participant", "free1",	"VARCHAR(4000)");
		sd.addColumn(conn, "participant", "free2",	"VARCHAR(4000)");
		sd.addColumn(conn, "participant", "free3",	"VARCHAR(4000)");
		sd.addColumn(conn, "participant", "free4",	"VARCHAR(4000)");
		sd.addColumn(conn, "participant", "free5",	"VARCHAR(4000)");
	}

}
