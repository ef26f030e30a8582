/*
 * Handles three unrelated properties: thankyou.message is deleted outright, dPTSub_known_s moves
 * to qpDefaultKnownSubtype through the storage lookup, and qp.export.destille.file moves to
 * qpExportDestilleFile through the unpublished lookup.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MiscDefPropsMigration extends EvalResourceMigration {
    @Override
    public String getName() {
        return "convert_misc_def_props";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2023, Calendar.MARCH, 14, 15, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) throws SQLException {
        PropertyConverter.deleteProperty(conn, dialect, "thankyou.message");
        createStorageLookup(conn, dialect)
                .convertInDefaultLanguage("dPTSub_known_s", "qpDefaultKnownSubtype");
        createUnpublishedLookup(conn, dialect)
                .convertInDefaultLanguage("qp.export.destille.file", "qpExportDestilleFile");
    }
}
