/*
 * Deletes the stored web message parameters for four ZensusConfirmPage keys, one deleteParams call
 * per key.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WebMessageZensusConfirmMigration extends WebmessageMigration {

  @Override
  public String getName() {
    return "change_webmessages_zensusconfirm"; //$NON-NLS-1$
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2018, Calendar.NOVEMBER, 15, 10, 30).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) throws SQLException {
    deleteParams(aCon, aDialect, "ZensusConfirmPage.vote"); //$NON-NLS-1$
    deleteParams(aCon, aDialect, "ZensusConfirmPage.next"); //$NON-NLS-1$
    deleteParams(aCon, aDialect, "ZensusConfirmPage.evaluate"); //$NON-NLS-1$
    deleteParams(aCon, aDialect, "ZensusConfirmPage.next.course"); //$NON-NLS-1$
  }

}
