/*
 * Adds a nullable email column of up to 100 characters to sekretariat; existing rows get no value.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SekretariatEmailMigration extends Migration {
  @Override
  public String getName() {
    return "addemailtosekretariat";
  }

  @Override
  public Date getDate() {
    // GregorianCalendar months are zero-based constants, and the resulting instant follows the
    // JVM's default time zone.
    return new GregorianCalendar(2022, Calendar.FEBRUARY, 1, 12, 00).getTime();
  }

  @Override
  public void migrate(Connection db, SqlDialect dialect, MigrationContext ctx)
      throws SQLException {
    executeUpdate3(db, dialect, "ALTER TABLE sekretariat ADD COLUMN email VARCHAR(100)");
  }
}
