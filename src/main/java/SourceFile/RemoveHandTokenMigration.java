/*
 * Deletes all tokens of tokentyp '4' and then the tokentyp row with id '4'. It logs at FINE how
 * many tokens were removed.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class RemoveHandTokenMigration extends Migration {
  private static final Logger logger = Logger.getLogger(RemoveHandTokenMigration.class.getName());

  @Override
  public @NonNls String getName() {
    return "remove_handtoken";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2016, Calendar.NOVEMBER, 24, 11, 0).getTime();
  }

  @Override
  public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext ctx) throws SQLException {
    // Counts before deleting so the log can report the number removed. The single aggregate row is
    // read directly.
    ResultSet resultSet = prepare(connection, sqlDialect, "SELECT COUNT(*) FROM token WHERE tokentyp='4'").executeQuery();
    resultSet.next();
    int count = resultSet.getInt(1);

    // Tokens go before their type, so no token still refers to type 4 when the type row is
    // deleted.
    executeUpdate3(connection, sqlDialect, "DELETE FROM token WHERE tokentyp='4'");
    executeUpdate3(connection, sqlDialect, "DELETE FROM tokentyp WHERE id='4'");
    logger.log(Level.FINE, "removed tokentype handtoken");
    logger.log(Level.FINE, "removed " + count + " handtokens");
  }
}
