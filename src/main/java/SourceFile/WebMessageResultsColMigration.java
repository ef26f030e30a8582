/*
 * Removes every stored web message parameter for VeranstaltungenTable.results through the
 * inherited deleteParams helper.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WebMessageResultsColMigration extends WebmessageMigration {

  @Override
  public String getName() {
    return "change_webmessages_valist_resultscol"; //$NON-NLS-1$
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2019, Calendar.JANUARY, 9, 13, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) throws SQLException {
    deleteParams(aCon, aDialect, "VeranstaltungenTable.results"); //$NON-NLS-1$
  }

}
