/*
 * Supplies the inherited RemoveDbParamMigration logic with the parameter name phSRP and a fixed
 * date. The name is case-sensitive as returned.
 */
package SourceFile;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public class PhSrpProperty extends RemoveDbParamMigration {
  private static final Logger logger = Logger.getLogger(PhSrpProperty.class.getName());
  @Override
  public Date getDate() {
    return new GregorianCalendar(2015, Calendar.MARCH, 17, 14, 0).getTime();
  }

  @Override
  protected @NonNls String getParamName() {
    return "phSRP";
  }
}
