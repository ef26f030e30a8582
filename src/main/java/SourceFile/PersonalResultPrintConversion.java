/*
 * Migration that rewrites the two logo flags in the resultparam table from the stored "true" and
 * "false" to "ja" and "nein". One prepared update is reused: for each key the key parameter is
 * bound once, then the new and old values are bound and run twice, first for true, then for false.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Turns the logo flags of the personal result print options into yes/no values.
 * PaperPrintProperties2Migration copied them from the published lookup as they were stored
 * ("true" or "false"), but YesNoSetting2 only reads "ja" as set.
 */
public class PersonalResultPrintConversion extends Migration {

    private static final String[] LOGO_FLAGS = {"klausPersonalResultUseLogo", "klausAushangUseLogo"};

    @Override
    public String getName() {
        return "convert_personal_result_print";
    }

    @Override
    public Date getDate() {
        // After convert_paper_print_properties_2, which copies the flags.
        return new GregorianCalendar(2022, Calendar.DECEMBER, 22, 15, 0).getTime();
    }

    @Override
    public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // Try-with-resources closes the statement even if an update fails; the SQLException then
        // leaves migrate.
        try (PreparedStatement update = prepare(connection, dialect, "UPDATE resultparam SET value=? WHERE keyrep=? AND value=?")) {
            for (String key : LOGO_FLAGS) {
                // The key stays bound for both updates of this flag, so only parameters 1 and 3
                // change between them.
                update.setString(2, key);
                // Only the exact old values are rewritten, so a second run changes nothing.
                update.setString(1, "ja");
                // String.valueOf(true) yields "true", the exact text matched in the value column.
                update.setString(3, String.valueOf(true));
                update.executeUpdate();
                update.setString(1, "nein");
                update.setString(3, String.valueOf(false));
                update.executeUpdate();
            }
        }
    }
}
