/*
 * Supplies the inherited RemoveDbParamMigration logic with the parameter name webQstSum and a
 * fixed date. That date is one minute after the one in EstimTimeProperty.
 */
package SourceFile;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class WebQstSumProperty extends RemoveDbParamMigration {
  private static final Logger logger = Logger.getLogger(WebQstSumProperty.class.getName());

  @Override
  public Date getDate() {
    return new GregorianCalendar(2018, Calendar.MARCH, 27, 11, 51).getTime();
  }

  @Override
  protected @NonNls String getParamName() {
    return "webQstSum";
  }
}
