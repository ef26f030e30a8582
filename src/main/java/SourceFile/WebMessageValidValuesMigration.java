/*
 * Replaces the DateQuestionForm.validValues messages with the mobile variant. It deletes the
 * existing entries and then renames the mobile key into their place.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WebMessageValidValuesMigration extends WebmessageMigration {

  @Override
  public String getName() {
    return "change_webmessages_valid_values"; //$NON-NLS-1$
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2023, Calendar.JANUARY, 16, 8, 35).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) throws SQLException {
    // Deleting first clears the target key. In the reverse order the delete would also remove the
    // freshly renamed mobile values.
    deleteParams(aCon, aDialect, "DateQuestionForm.validValues"); //$NON-NLS-1$
    renameKeyrep(aCon, aDialect, "DateQuestionForm.validValues.mobile", "DateQuestionForm.validValues"); //$NON-NLS-1$
  }
}
