/*
 * Changes the min and max columns of antwortrange and antwortrangei18n to VARCHAR(35) via the
 * dialect's addColumnWithCopy. The names are passed in double quotes, so SQL reads them as
 * identifiers and not as the MIN and MAX function names.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class ChangeAnswerrangeMinmax extends Migration {

	@Override
	@NonNls
	public String getName() {
		return "change_answerrange_minmax";
	}

	@Override
	public Date getDate() {
		Calendar cal = new GregorianCalendar( 2014, Calendar.JULY, 5, 11, 20);

		return cal.getTime();
	}

	/**
	 * @see SourceFile.Migration#migrate(java.sql.Connection, SourceFile.SqlDialect, SourceFile.MigrationContext)
	 */
	@Override
	public void migrate( Connection c, SqlDialect d, MigrationContext migrationContext ) throws SQLException {
		d.addColumnWithCopy( c, "antwortrange", "\"min\"", "VARCHAR(35)", true);
		d.addColumnWithCopy( c, "antwortrange", "\"max\"", "VARCHAR(35)", true);
		d.addColumnWithCopy( c, "antwortrangei18n", "\"min\"", "VARCHAR(35)", true);
		d.addColumnWithCopy( c, "antwortrangei18n", "\"max\"", "VARCHAR(35)", true);
	}

}
