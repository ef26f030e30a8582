/*
 * Folds token types 4 and 5 into type 2 and renames two property keys to external.login.* names,
 * each as a separate UPDATE.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class ChangeExternalTokenTypes extends Migration {

	@Override
	@NonNls
	public String getName() {
		return "change_external_tokentypes";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2017, Calendar.NOVEMBER, 21, 13, 0).getTime();
	}

	@Override
	public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
		// Rows already of type 2 are left as they are, and afterwards no token row holds '4' or
		// '5'.
		executeUpdate3(connection, sqlDialect, "UPDATE token SET tokentyp='2' WHERE tokentyp='4' OR tokentyp='5'");
		// Only keyrep changes, so the stored value of the property is kept under its new key.
		executeUpdate3(connection, sqlDialect, "UPDATE properties SET keyrep='external.login.token.wertigkeit' WHERE keyrep='token.wertikgeit.urz.hagen'");
		executeUpdate3(connection, sqlDialect, "UPDATE properties SET keyrep='external.login.session.timeout' WHERE keyrep='hagen.session.timeout'");
	}
}
