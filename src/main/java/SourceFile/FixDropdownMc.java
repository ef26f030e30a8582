/*
 * Migration that only registers a name and display name; its migrate step leaves all existing data
 * unchanged.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class FixDropdownMc extends Migration
{
	private static final Logger	LOG	= Logger.getLogger(FixDropdownMc.class.getName());

	@Override
	public String getName()
	{
		return "fix_dropdown_mc";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2016, Calendar.DECEMBER, 4, 15, 0).getTime();
	}

	@Override
	public String getDisplayName()
	{
		return "Dropdown-MC-Fragen korrigieren";
	}

	/**
	 * Declares no SQLException, as the body runs no statement.
	 */
	@Override
	public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext ctx)
	{
		// Wir machen bis auf weiteres nichts mit den existierenden Daten.
	}
}
