/*
 * Declares a migration with a name, timestamp and display name whose migrate body is empty.
 * Running it changes no data and does not use the connection, dialect or context.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class FixScaledRefuseMigration extends Migration {
  private static final Logger logger = Logger.getLogger(FixScaledRefuseMigration.class.getName());

	@Override
  public String getName() {
	  return "fix_scaled_refuse";
  }

	@Override
	public Date getDate() {
		return new GregorianCalendar(2016, Calendar.DECEMBER, 28, 16, 0).getTime();
	}

	@Override
  public String getDisplayName() {
	  return "Verweigerungsantworten von Skalierten Fragen korrigieren";
  }

	@Override
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) {
	}
}
