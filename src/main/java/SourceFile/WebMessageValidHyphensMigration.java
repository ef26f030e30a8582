/*
 * Replaces two exact VeranstaltungenTable.participation values with versions that contain soft
 * hyphens (U+00AD), so the words may break at those points.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WebMessageValidHyphensMigration extends WebmessageMigration {

  @Override
  public String getName() {
    return "change_webmessages_valist_hyphens"; //$NON-NLS-1$
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2019, Calendar.MAY, 8, 10, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) throws SQLException {
    String key = "VeranstaltungenTable.participation";
    // Only an exact, case-sensitive match is rewritten. "Bewertungen" changes, while "bewertungen"
    // or "Bewertungen " stays as it is.
    transformMatchingValues(aCon, aDialect, key, (value)->value.equals("Bewertungen"), (value)->"Be\u00adwert\u00adungen");
    transformMatchingValues(aCon, aDialect, key, (value)->value.equals("Questionnaires"), (value)->"Ques\u00adtion\u00adnaires");
  }
}
