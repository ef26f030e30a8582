/*
 * Drops the linkedvas table after removing its two constraints named for veranstaltung and
 * evaluation.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RemoveLinkedVasTableMigration extends Migration {
  @Override
  public String getName() {
    return "remove_linked_vas_table";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2020, Calendar.OCTOBER, 3, 15, 30).getTime();
  }

  @Override
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext ctx) throws SQLException {
    // Both constraints are removed first and tolerated if missing, so the table drop does not
    // depend on whether they exist.
    dialect.dropConstraintIfExists(connection, "linkedvas", "linkedvas_veranstaltung_ref");
    dialect.dropConstraintIfExists(connection, "linkedvas", "linkedvas_evaluation_ref");
    dialect.dropTable(connection, "linkedvas");
  }
}
