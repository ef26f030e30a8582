/*
 * Supplies the inherited RemoveDbParamMigration logic with the parameter name showPgUrl and a
 * fixed date. That date is built in the JVM's default time zone.
 */
package SourceFile;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class ShowPgUrlProperty extends RemoveDbParamMigration {
  private static final Logger logger = Logger.getLogger(ShowPgUrlProperty.class.getName());

  @Override
  public Date getDate() {
    return new GregorianCalendar(2017, Calendar.OCTOBER, 26, 11, 0).getTime();
  }

  @Override
  protected @NonNls String getParamName() {
    return "showPgUrl";
  }
}
