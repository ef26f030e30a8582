/*
 * Runs four independent exact-match UPDATEs on resultparam, one per stepping mode. A value that
 * differs from the listed text in any character, such as an extra space, keeps its old text.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

/**
 * 
 * Replaces the German display texts stored as questnDisp values with their internal keys.
 *
 */
public class ChangeFragebogenSteppingValues extends Migration {

	@Override
	@NonNls
	public String getName() {
		return "change_fragebogen_stepping_values";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2014, Calendar.JULY, 24, 14, 0).getTime();
	}

	/**
	 * Each statement only touches rows still holding the old text, so running the method again
	 * changes nothing.
	 */
	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		// Frage für Frage
		executeUpdate3(connection, sqlDialect, "UPDATE resultparam SET value='one_by_one' WHERE keyrep='questnDisp' AND value='Frage für Frage'");
		
		// Alle Fragen auf einmal
		executeUpdate3(connection, sqlDialect, "UPDATE resultparam SET value='all_at_once' WHERE keyrep='questnDisp' AND value='Alle Fragen auf einmal'");
		
		// Block für Block
		executeUpdate3(connection, sqlDialect, "UPDATE resultparam SET value='toplevel_blockwise' WHERE keyrep='questnDisp' AND value='Block für Block'");
		
		// Keine Schritte
		executeUpdate3(connection, sqlDialect, "UPDATE resultparam SET value='no_steps' WHERE keyrep='questnDisp' AND value='Keine Schritte (keine Filter)'");
	}

}
