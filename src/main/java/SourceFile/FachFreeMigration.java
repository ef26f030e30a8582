/*
 * Moves every non-null free.1 property into the fachatt table and then removes all free.1
 * properties. Each row read becomes one fachatt row with the fachid as id, SettingKey.FACH_FREE1's
 * key as attribute id, and the value as attribute.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FachFreeMigration extends Migration {

  @Override
  public String getName() {
    return "convert_fach_free";
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2023, Calendar.MARCH, 7, 11, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) throws SQLException {
    // The IS NOT NULL filter keeps null values out of fachatt. Such rows are still removed by the
    // delete below.
    PreparedStatement ps1 = prepare(aCon, aDialect, "SELECT fachid, value FROM properties WHERE keyrep='free.1' AND value IS NOT NULL"); //$NON-NLS-1$
    PreparedStatement ps2 = prepare(aCon, aDialect, "INSERT INTO fachatt (id, attid, att) VALUES (?,?,?)"); //$NON-NLS-1$
    PreparedStatement ps3 = prepare(aCon, aDialect, "DELETE FROM properties WHERE keyrep='free.1'"); //$NON-NLS-1$

    try (ResultSet rs = ps1.executeQuery()) {
      while(rs.next())
      {
        ps2.setInt(1, rs.getInt(1));
        ps2.setString(2, SettingKey.FACH_FREE1.getKey());
        ps2.setString(3, rs.getString(2));
        ps2.executeUpdate();
      }
    }

    // Must run after the copy loop has drained the result set. Otherwise the values would be gone
    // before being inserted.
    ps3.executeUpdate();
  }
}
