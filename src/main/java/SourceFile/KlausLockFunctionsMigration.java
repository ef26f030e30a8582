/*
 * Converts the settings that lock perspectives and functions, all through one converter from
 * createStorageLookup. Twelve lock flags are converted as booleans, each from its dotted key to a
 * camel-case name.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * convert properties to deactivate some functionality in klausur
 *
 */
public class KlausLockFunctionsMigration extends EvalResourceMigration {

    @Override
    public String getName() {
        return "convert_klaus_lock_functions";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2023, Calendar.JANUARY, 3, 12, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) {
        PropertyConverter s = createStorageLookup(conn, dialect);
        s.convertBoolean("exam.perspective.locked", "examPerspectiveLocked");
        s.convertBoolean("grade.perspective.locked", "gradePerspectiveLocked");
        s.convertBoolean("participant.perspective.locked", "participantPerspectiveLocked");
        s.convertBoolean("print.perspective.locked", "printPerspectiveLocked");
        s.convertBoolean("publish.online.perspective.locked", "publishOnlinePerspectiveLocked");
        s.convertBoolean("get.online.results.perspective.locked", "getOnlineResultsPerspectiveLocked");
        s.convertBoolean("reco.perspective.locked", "recoPerspectiveLocked");
        s.convertBoolean("results.perspective.locked", "resultsPerspectiveLocked");
        s.convertBoolean("reports.perspective.locked", "reportsPerspectiveLocked");
        s.convertBoolean("export.perspective.locked", "exportPerspectiveLocked");
        s.convertBoolean("upload.function.locked", "uploadFunctionLocked");
        s.convertBoolean("reset.function.locked", "resetFunctionLocked");
        // The password is the only non-flag entry, so it goes through convertInDefaultLanguage
        // instead of convertBoolean.
        s.convertInDefaultLanguage("lock.password", "lockPassword");
    }
}
