/*
 * Migration that builds a storage-lookup converter on the given connection and carries six login
 * and password policy properties over in the default language. Each property keeps its key and is
 * taken only from the global fach.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This moves the system-wide login and password properties of the global fach into the storage
 * lookup. SystemSettings still reads them under their dotted property names, so the keys stay the
 * same; rows of other fächer are deleted.
 */
public class SystemPropsConversion extends EvalResourceMigration {
  @Override
  public String getName() {
    return "convert_system_props";
  }

  @Override
  public Date getDate() {
    // Built from fixed calendar fields, so every call returns an equal Date.
    return new GregorianCalendar(2023, Calendar.FEBRUARY, 28, 13, 0).getTime();
  }

  @Override
  public void migrate(Connection aCon, SqlDialect aDialect, MigrationContext migrationContext) {
    // The converter is built over aCon and aDialect; migrationContext is not used.
    PropertyConverter pc = createStorageLookup(aCon, aDialect);

    // The storage lookup maps every fach to the same evaluation, so only the global fach's value
    // can be taken over.
    pc.convertInDefaultLanguage("max.failed.logins", "max.failed.logins", ConvertOption.CONVERT_ONLY_FROM_GLOBAL_FACH);
    pc.convertInDefaultLanguage("max.inactive.months", "max.inactive.months", ConvertOption.CONVERT_ONLY_FROM_GLOBAL_FACH);
    pc.convertInDefaultLanguage("change.password.months", "change.password.months", ConvertOption.CONVERT_ONLY_FROM_GLOBAL_FACH);
    pc.convertInDefaultLanguage("pass.part.pol", "pass.part.pol", ConvertOption.CONVERT_ONLY_FROM_GLOBAL_FACH);
    pc.convertInDefaultLanguage("min.password.length", "min.password.length", ConvertOption.CONVERT_ONLY_FROM_GLOBAL_FACH);
    pc.convertInDefaultLanguage("password.history.size", "password.history.size", ConvertOption.CONVERT_ONLY_FROM_GLOBAL_FACH);
  }
}
