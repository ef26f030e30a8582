/*
 * Moves the distribution.type property in the storage lookup to the key distributionType, keeping
 * it as default-language text.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DistTypeParamConversion extends EvalResourceMigration {
  @Override
  public String getName() {
    return "convert_disttype_to_param";
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2023, Calendar.FEBRUARY, 28, 12, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) {
    PropertyConverter pc = createStorageLookup(aCon, aDialect);

    pc.convertInDefaultLanguage("distribution.type", "distributionType");
  }
}
