/*
 * A named migration that builds a storage-lookup property converter on the connection it is given
 * and carries one boolean setting over, taking it only from the global fach.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This moves the Stud.IP refresh property that AddStudipRefreshProp writes on the global fach into
 * the storage lookup, as a yes/no value under the key StudIpSettings reads. The Stud.IP secrets
 * are moved by WebDefPropsConversion.
 */
public class StudipPropsConversion extends EvalResourceMigration {
  @Override
  public String getName() {
    return "convert_studip_props";
  }

  @Override
  public Date getDate() {
    // Built fresh from fixed calendar fields on every call, so every call returns an equal Date.
    return new GregorianCalendar(2023, Calendar.MARCH, 6, 14, 30).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) {
    // The converter is built over aCon and aDialect; the migration context is not used.
    PropertyConverter pc = createStorageLookup(aCon, aDialect);

    // Stored as "true" or "false" by AddStudipRefreshProp.
    pc.convertBoolean("studip.refresh.dozwores", "studipRefreshDozwores", ConvertOption.CONVERT_ONLY_FROM_GLOBAL_FACH);
  }
}
