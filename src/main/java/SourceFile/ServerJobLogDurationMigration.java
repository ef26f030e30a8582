/*
 * Adds a nullable INT durationmillis column to serverjoblog. An INT holds at most 2,147,483,647
 * milliseconds, about 24.8 days.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.ZoneId;
import java.util.Date;

public class ServerJobLogDurationMigration extends Migration {
  @Override
  public String getName() {
    return "add_duration_to_serverjoblog";
  }

  @Override
  public Date getDate() {
    // The local date-time is placed in the system default zone before conversion, so the returned
    // instant depends on the host's zone setting.
    return Date.from(LocalDateTime.of(2021, Month.SEPTEMBER, 28, 14, 43)
        .atZone(ZoneId.systemDefault())
        .toInstant());
  }

  @Override
  public void migrate(Connection db, SqlDialect dialect, MigrationContext ctx)
      throws SQLException {
    executeUpdate3(db, dialect, "ALTER TABLE serverjoblog ADD COLUMN durationmillis INT");
  }
}
