package SourceFile;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * Removes the glegHisto parameter using the shared removal migration.
 */
public class GlegHistoProperty extends RemoveDbParamMigration {
  private static final Logger logger = Logger.getLogger(GlegHistoProperty.class.getName());

  @Override
  public Date getDate() {
    // GregorianCalendar months start at 0, so 11 is December.
    return new GregorianCalendar(2013, 11, 21, 19, 0).getTime();
  }

  @Override
  protected @NonNls String getParamName() {
    return "glegHisto";
  }
}
