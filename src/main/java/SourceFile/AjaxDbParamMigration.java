/*
 * Renames every ajaxTimeout result parameter to ajaxActivated and rewrites its value in place. It
 * reads all matching rows first, then updates each one through a single prepared statement that is
 * re-bound for every row. The new key and the new value are written by the same UPDATE, so a row
 * is never left with only one of the two changed.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Converts the numeric ajaxTimeout parameter into the boolean ajaxActivated parameter;
 * values greater than 1 become "ja", everything else "nein".
 */
public class AjaxDbParamMigration extends Migration {

  @Override
  public String getName() {
    return "convert_ajax_dbparam"; //$NON-NLS-1$
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2020, Calendar.JULY, 17, 11, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) throws SQLException {
    // Matches on evaluation id plus the old key. If an evaluation holds several ajaxTimeout rows,
    // the first one processed renames all of them with its value, and later rows for that
    // evaluation match nothing.
    PreparedStatement ps = prepare(aCon, aDialect,
      "UPDATE resultparam SET value=?, keyrep='ajaxActivated' WHERE evalid=? AND keyrep='ajaxTimeout'");

    try (ResultSet rs = executeQuery3(aCon, aDialect,
      "SELECT evalid, value FROM resultparam WHERE keyrep='ajaxTimeout'"))
    {
      while(rs.next())
      {
        int id = rs.getInt(1);
        String atString = rs.getString(2);
        int at;
        // Integer.parseInt also throws NumberFormatException for a null value, so a missing value
        // takes the same path as text that is not a number.
        try {
          at = Integer.parseInt(atString);
        } catch (NumberFormatException e) {
          // Example: "30" gives 30 and then "ja"; "1", "0", "abc" or null end at 1 or below and
          // give "nein".
          at = 0;
        }
        if(at > 1)
        {
          ps.setString(1, "ja"); //$NON-NLS-1$
        }
        else
        {
          ps.setString(1, "nein"); //$NON-NLS-1$
        }
        ps.setInt(2, id);
        ps.executeUpdate();
      }
    }
  }
}
