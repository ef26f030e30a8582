/*
 * Moves the single cnimp.selroles property in the unpublished lookup to the camel-case key
 * cnimpSelroles, using convertInDefaultLanguage on the converter from createUnpublishedLookup.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CampusNetSettings2Conversion extends EvalResourceMigration {
  @Override
  public String getName() {
    return "convert_campus_net_settings_2";
  }

  @Override
  public Date getDate() {
    return new GregorianCalendar(2023, Calendar.MARCH, 10, 15, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) {
    PropertyConverter pc = createUnpublishedLookup(aCon, aDialect);

    pc.convertInDefaultLanguage("cnimp.selroles", "cnimpSelroles");
  }
}
