/*
 * Schema migration that adds a nullable integer column calibrationid to the questionnare table and
 * ties it by foreign key to veranstaltung.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class ExtendQuestionnaireCalibration extends Migration
{
	private static final Logger	LOG	= Logger.getLogger(ExtendQuestionnaireCalibration.class.getName());

	@Override
	public String getName()
	{
		return "extend_questionnare_calibrationid";
	}

	@Override
	public Date getDate()
	{
		return new GregorianCalendar(2014, Calendar.JULY, 10, 13, 13).getTime();
	}

	@Override
	public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext ctx) throws SQLException
	{
		executeUpdate3(connection, dialect, "ALTER TABLE questionnare ADD COLUMN calibrationid INT");
		// Runs after the ADD COLUMN step because the constraint needs calibrationid to exist; the
		// REFERENCES clause names no column, so standard SQL resolves it to the primary key of
		// veranstaltung.
		executeUpdate3(connection, dialect, "ALTER TABLE questionnare ADD CONSTRAINT questionnare_calibration_veranstaltung_ref FOREIGN KEY (calibrationid) REFERENCES veranstaltung");
	}

}
