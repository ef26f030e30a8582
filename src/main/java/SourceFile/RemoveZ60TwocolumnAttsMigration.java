/*
 * Deletes every questionblockatt row with attid 'two.column.paper', but only on a database for
 * which Initializer.isZensusDatabase reports true.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class RemoveZ60TwocolumnAttsMigration extends Migration {


  @Override
  public String getName() {
    return "remove_z60_twocolumn_atts";
  }


  @Override
  public Date getDate() {
    return new GregorianCalendar(2018, Calendar.DECEMBER, 17, 16, 35).getTime();
  }


  @Override
  public void migrate(Connection connection, SqlDialect sqlDialect, MigrationContext context) throws SQLException {
    // On any other database kind, migrate returns without running any statement.
    if (Initializer.isZensusDatabase(connection)) {
      executeUpdate3(connection, sqlDialect, "DELETE FROM questionblockatt WHERE attid='two.column.paper'");
    }
  }


}
