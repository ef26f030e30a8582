/*
 * Supplies the inherited RemoveDbParamMigration logic with the parameter name vlTokForm and a
 * fixed date.
 */
package SourceFile;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class VlTokFormProperty extends RemoveDbParamMigration {
  @Override
  public Date getDate() {
    return new GregorianCalendar(2018, Calendar.OCTOBER, 26, 16, 30).getTime();
  }

  @Override
  protected @NonNls String getParamName() {
    return "vlTokForm";
  }
}
