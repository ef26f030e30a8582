/*
 * Replaces the placeholder $$eval$$ with $$evaluation$$ inside the value column of the properties,
 * resultparam and evalproperties tables.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class FixVariableEval extends Migration
{
	public static final Logger	LOG	= Logger.getLogger(FixVariableEval.class.getName());

	@Override
	public String getName()
	{
		return "fix_dd_var_eval";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2014, Calendar.APRIL, 11, 16, 0).getTime();
	}

	@Override
	public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext ctx) throws SQLException
	{
		// The LIKE filter limits the update to rows containing the placeholder, and REPLACE
		// changes every occurrence; since $$evaluation$$ does not contain $$eval$$, running it
		// again changes nothing.
		executeUpdate3(connection, dialect, "UPDATE properties SET value=REPLACE(value, '$$eval$$', '$$evaluation$$') WHERE value LIKE '%$$eval$$%'");
		executeUpdate3(connection, dialect, "UPDATE resultparam SET value=REPLACE(value, '$$eval$$', '$$evaluation$$') WHERE value LIKE '%$$eval$$%'");
		executeUpdate3(connection, dialect, "UPDATE evalproperties SET value=REPLACE(value, '$$eval$$', '$$evaluation$$') WHERE value LIKE '%$$eval$$%'");
	}

}
