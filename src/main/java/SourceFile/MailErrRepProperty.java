/*
 * Supplies the inherited RemoveDbParamMigration logic with the parameter name mailErrRep and a
 * fixed date.
 */
package SourceFile;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;

public class MailErrRepProperty extends RemoveDbParamMigration {
  @Override
  public Date getDate() {
    return new GregorianCalendar(2020, Calendar.OCTOBER, 1, 13, 0).getTime();
  }

  @Override
  protected @NonNls String getParamName() {
    return "mailErrRep";
  }
}
