/*
 * Renames three email pattern properties from dotted keys to camel-case names through one
 * EvalPropertyConverter, using convert without a value function.
 */
package SourceFile;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * migration for mailsettings
 *
 */
public class MailsettingPatternMigration extends EvalResourceMigration {

    @Override
    public String getName() {
        return "convert_mailsetting_filename_pttrns";
    }

    @Override
    public Date getDate() {
        return (new GregorianCalendar(2022, Calendar.DECEMBER, 24, 13, 0).getTime());
    }

    @Override
    public void migrate(Connection conn, SqlDialect dialect, MigrationContext context) {
        EvalPropertyConverter epc = new EvalPropertyConverter(conn, dialect);
        epc.convert("pattern.email.quest", "patternEmailQuest");
        epc.convert("pattern.email.coversheet", "patternEmailCoversheet");
        epc.convert("pattern.email.genericquest", "patternEmailGenericquest");
    }
}
