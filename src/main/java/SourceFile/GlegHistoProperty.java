/*
 * Supplies the inherited RemoveDbParamMigration logic with the parameter name glegHisto and a
 * fixed date. The date is built with GregorianCalendar, whose month argument is zero-based.
 */
package SourceFile;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class GlegHistoProperty extends RemoveDbParamMigration {
  private static final Logger logger = Logger.getLogger(GlegHistoProperty.class.getName());

  @Override
  public Date getDate() {
    return new GregorianCalendar(2013, Calendar.DECEMBER, 21, 19, 0).getTime();
  }

  @Override
  protected @NonNls String getParamName() {
    return "glegHisto";
  }
}
