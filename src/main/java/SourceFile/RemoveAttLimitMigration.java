/*
 * Passes the att columns of questionblockatt and frageatt to the dialect's createIndex with the
 * type VARCHAR(MAX). What that call changes in the schema is left to each dialect.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

public class RemoveAttLimitMigration extends Migration {
  public static final Logger logger = Logger.getLogger(RemoveAttLimitMigration.class.getName());

  @Override
  public String getName() {
    return "remove_att_limit";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2021, Calendar.APRIL, 22, 11, 30).getTime();
  }

  @Override
  public void migrate(Connection connection, SqlDialect dialect, MigrationContext ctx) throws SQLException {
    // The two tables are handled in this order. An SQLException from the first one skips the
    // second.
    dialect.createIndex(connection, "questionblockatt", "att", "VARCHAR(MAX)");
    dialect.createIndex(connection, "frageatt", "att", "VARCHAR(MAX)");
  }
}
