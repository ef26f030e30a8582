/*
 * Removes the onlinestatus column from evaluation. Before the drop, it sets laeuft to 3 on every
 * evaluation whose onlinestatus was 0.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class RemoveOnlineStatusMigration extends Migration {
  @Override
  public Date getDate() {
    return new GregorianCalendar(2018, Calendar.SEPTEMBER, 13, 13, 30).getTime();
  }

  @Override
  public @NonNls String getName() {
    return "remove_onlinestatus";
  }

  @Override
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext ctx) throws SQLException {
    // The laeuft update must run while onlinestatus still exists, since it is the only place that
    // value is read.
    executeUpdate3(connection, dialect, "UPDATE evaluation SET laeuft=3 WHERE onlinestatus=0");
    // The online_legal constraint, if present, is removed before the column drop.
    dialect.dropConstraintIfExists(connection, "evaluation", "online_legal");

    executeUpdate3(connection, dialect, "ALTER TABLE evaluation DROP COLUMN onlinestatus");
  }
}
