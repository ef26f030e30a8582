/*
 * Migration that, for every question of typ 8 whose 'dateq.format' attribute contains no "TT",
 * replaces the first two characters of its 'dateq.min' attribute with "01". An outer query yields
 * the question ids; for each id, s1 reads the current minimum and s2 writes the patched value
 * back.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

/**
 * Replaces the first two characters of the min date attribute of date questions without a day
 * in their format with "01".
 */
public class FixMinDateAttributes extends Migration {
  private static final Logger LOG = Logger.getLogger(FixMinDateAttributes.class.getName());

  @Override
  public String getName() {
    return "fix_min_date_atts";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2018, Calendar.JANUARY, 5, 12, 0).getTime();
  }

  @Override
  public String getDisplayName() {
    return "Mindestdatum f. Datumsfragen (nur Monat u. Jahr) korrigieren";
  }

  @Override
  public void migrate(Connection con, SqlDialect dialect, MigrationContext migrationContext)
          throws SQLException {
    PreparedStatement s1 =
            prepare(con, dialect, "SELECT att FROM frageatt WHERE " + "id=? AND "
                    + "attid='dateq.min'");

    PreparedStatement s2 =
            prepare(con, dialect,
                    "UPDATE frageatt SET att=? WHERE " + "id=? AND attid='dateq.min'");

    ResultSet rs =
            executeQuery3(con, dialect, "SELECT f.id FROM frage f, frageatt fa WHERE " + "typ=8 AND "
                    + "f.id=fa.id AND " + "attid='dateq.format' AND " + "att NOT LIKE '%TT%'");
    while (rs.next()) {
      int id = rs.getInt(1);
      s1.setInt(1, id);
      s2.setInt(2, id);
      ResultSet rs1 = s1.executeQuery();
      // A question without a dateq.min row is skipped.
      if (rs1.next()) {
        String s = rs1.getString(1);
        // Example: "15.03.2017" becomes "01.03.2017". The UPDATE has no language filter, so every
        // dateq.min row of the id gets the value derived from the first row read.
        s2.setString(1, "01" + s.substring(2));
        s2.executeUpdate();
      }
    }
  }
}
