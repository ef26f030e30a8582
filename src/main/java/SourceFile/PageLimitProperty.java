/*
 * Supplies the inherited RemoveDbParamMigration logic with the parameter name pageLimit and a
 * fixed date. That date is built in the JVM's default time zone.
 */
package SourceFile;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class PageLimitProperty extends RemoveDbParamMigration {
  private static final Logger logger = Logger.getLogger(PageLimitProperty.class.getName());

  @Override
  public Date getDate() {
    return new GregorianCalendar(2018, Calendar.SEPTEMBER, 27, 13, 0).getTime();
  }

  @Override
  protected @NonNls String getParamName() {
    return "pageLimit";
  }
}
