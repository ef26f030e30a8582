/*
 * Copies each evaluation's name into its description column, but only on a connection for which
 * Initializer.isKlopsConnection returns true; on any other connection the migration does nothing.
 * The update has no WHERE clause, so every evaluation row is overwritten.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class LongerExamNameMigration extends Migration {

	public static final Logger logger = Logger.getLogger(LongerExamNameMigration.class.getName());

	@Override
	public String getName() {
		return "longer_exam_name";
	}

	@Override
	public Date getDate() {
		return new GregorianCalendar(2021, Calendar.JANUARY, 15, 14, 44).getTime();
	}

	@Override
	public void migrate(Connection aConnection, SqlDialect aDialect, MigrationContext aContext) throws SQLException {
		boolean isKlops = Initializer.isKlopsConnection(aConnection);
		if (isKlops) {
			Statement s = aConnection.createStatement();
			s.executeUpdate("UPDATE evaluation set description = name");
		}
	}
}
