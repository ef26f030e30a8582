/*
 * Renames the PDF lock setting in resultparam from wItrDLckPd to wItrPdfLck and turns its boolean
 * values into named modes: nein becomes none and ja becomes no_printing, and other values stay as
 * they are.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PdfLockFromBoolToEnum extends Migration {
	@Override
	public String getName() {
		return "pdfLockFromBoolToEnum";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2019, Calendar.NOVEMBER, 29, 12, 21)
			.getTime();
	}

	@Override
	public void migrate(
		Connection connection,
		SqlDialect dialect,
		MigrationContext ctx) throws SQLException {
		final String keyOld = "wItrDLckPd";
		final String keyNew = "wItrPdfLck";
		final String valueNone = "none";
		final String valueNoPrinting = "no_printing";
		final PreparedStatement updateKeyrep =
			prepare(connection, dialect,
				"UPDATE resultparam SET keyrep='" + keyNew
				+ "' WHERE keyrep='" + keyOld + "'");
		final PreparedStatement updateValue =
			prepare(connection, dialect,
				"UPDATE resultparam SET value=? WHERE keyrep='" + keyNew
				+ "' AND value=?");
		// The key rename must run first, since both value updates select rows by the new key; the
		// one prepared value statement is rebound and executed once per mapping.
		updateKeyrep.executeUpdate();
		updateValue.setString(1, valueNone);
		updateValue.setString(2, "nein");
		updateValue.executeUpdate();
		updateValue.setString(1, valueNoPrinting);
		updateValue.setString(2, "ja");
		updateValue.executeUpdate();
	}

}
