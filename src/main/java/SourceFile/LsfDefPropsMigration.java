/*
 * Converts two settings through the storage lookup: lsf.importurl in the default language and
 * lsf.newdozrespub as a boolean, each to a camel-case name.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * migration for lsfsynch
 *
 */
public class LsfDefPropsMigration extends EvalResourceMigration {

    @Override
    public String getName() {
        return "convert_lsf_def_props";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2023, Calendar.MARCH, 6, 15, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) {
        PropertyConverter lookup = createStorageLookup(conn, dialect);
        lookup.convertInDefaultLanguage("lsf.importurl", "lsfImporturl");
        lookup.convertBoolean("lsf.newdozrespub", "lsfNewdozrespub");
    }
}
