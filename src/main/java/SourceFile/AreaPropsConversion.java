/*
 * Renames five area-level properties in the lookup returned by the inherited
 * createUnpublishedLookup. Text values go through convertInDefaultLanguage and flags through
 * convertBoolean, one call per old and new key pair.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AreaPropsConversion extends EvalResourceMigration {
  @Override
  public String getName() {
    return "convert_area_props";
  }

  @Override
  public Date getDate()
  {
    return new GregorianCalendar(2023, Calendar.MARCH, 13, 15, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) {
    PropertyConverter pc = createUnpublishedLookup(aCon, aDialect);

    pc.convertInDefaultLanguage("kvv.prefix.filter.entry", "kvvPrefixFilterEntry");
    pc.convertInDefaultLanguage("kvv.prefix.filter.entry.2", "kvvPrefixFilterEntry2");
    pc.convertBoolean("mayUseKnownParts", "mayUseKnownParticipants");
    pc.convertBoolean("mayUseTokMailLog", "mayUseTokenMailLog");
    // Old and new key are identical here, so the value handling of convertBoolean is the only
    // thing this call can change.
    pc.convertBoolean("rawExportDisallowed", "rawExportDisallowed");
  }
}
