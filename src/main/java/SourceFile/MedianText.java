/*
 * Replaces three fixed explanatory sentences about the median, two German and one English, with
 * the $$medianantworttext$$ placeholder. Only resultparam values keyed erlBalken or erlBlubber are
 * changed, with one UPDATE per sentence.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class MedianText extends Migration
{

  @Override
  @NonNls
  public String getName()
  {
    return "mediantext";
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2013, Calendar.JUNE, 10, 12, 0).getTime();
  }

  @Override
  public void migrate(Connection con, SqlDialect dialect, MigrationContext context) throws SQLException
  {
    // SQL REPLACE rewrites every occurrence within a value and leaves values without the sentence
    // unchanged. The three statements therefore work in any order, and a rerun finds nothing left
    // to replace.
    executeUpdate3(con, dialect, "UPDATE resultparam SET value=REPLACE(value, 'Der Median ist durch einen erhöhten Schriftgrad gekennzeichnet.', '$$medianantworttext$$') WHERE keyrep='erlBalken' OR keyrep='erlBlubber'");
    executeUpdate3(con, dialect, "UPDATE resultparam SET value=REPLACE(value, 'Die Median-Antwort ist durch eine erhöhte Schriftgröße gekennzeichnet.', '$$medianantworttext$$') WHERE keyrep='erlBalken' OR keyrep='erlBlubber'");
    executeUpdate3(con, dialect, "UPDATE resultparam SET value=REPLACE(value, 'The median answer is shown in a larger font size.', '$$medianantworttext$$') WHERE keyrep='erlBalken' OR keyrep='erlBlubber'");
  }

}
