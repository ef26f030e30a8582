/*
 * Repairs portal logo parameters in the resultparam table, but only on a unizensus connection and
 * only once convert_weblogo_settings is recorded. For each side, left then right, it copies German
 * URL and alt-text rows to language-neutral '--' rows and fills the title parameter from the
 * German alt text in both '--' and 'de'. It also rewrites the mobile-off flag from true/false to
 * ja/nein. Every insert uses idx 0 and keeps the source row's evalid and lastmodified. Rows are
 * added only for evalids that lack the target row, so running the steps again inserts nothing new.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ConvertWeblogoSettingsFix extends Migration {
    @Override
    public String getName() {
        return "convert_weblogo_settings_fix";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.NOVEMBER, 12, 10, 0).getTime();
    }

    // convert true -> ja
    // convert false -> nein
    private void convertBooleanParam(final Connection con, final SqlDialect dialect, @NotNull @NonNls final String keyrep) throws SQLException {
        // Both updates match the exact strings 'true' and 'false' and leave any other value
        // unchanged; since neither 'ja' nor 'nein' matches the other update, their order does not
        // matter.
        final PreparedStatement stmtConvTrue = prepare(con, dialect, "UPDATE resultparam SET value='ja' WHERE keyrep=? AND value='true'");
        final PreparedStatement stmtConvTrue2 = prepare(con, dialect, "UPDATE resultparam SET value='nein' WHERE keyrep=? AND value='false'");
        stmtConvTrue.setString(1, keyrep);
        stmtConvTrue.executeUpdate();
        stmtConvTrue2.setString(1, keyrep);
        stmtConvTrue2.executeUpdate();
    }

    // copy the German rows of keyrep to language-neutral '--' rows where these are missing
    private void copyDeRowsToNeutral(final Connection con, final SqlDialect dialect, @NotNull @NonNls final String keyrep) throws SQLException {
        // deutsche Eintraege kopieren
        final PreparedStatement stmtGetDe = prepare(con, dialect, "SELECT value, evalid, lastmodified FROM resultparam WHERE keyrep=? AND lang='de' " +
                "AND evalid NOT IN (SELECT evalid FROM resultparam WHERE keyrep=? AND lang='--')");
        // The language '--' and idx 0 are fixed in the SQL; only key, value, evalid and timestamp
        // are bound per row.
        final PreparedStatement stmtInsertNeutral = prepare(con, dialect, "INSERT INTO resultparam (keyrep, lang, idx, value, evalid, lastmodified) " +
                "VALUES (?,'--',0,?,?,?)");
        // The same key fills the outer filter and the NOT IN subquery, so only evalids with a
        // German row but no neutral row of this key are copied. Example: evalid 4 has 'de' =
        // 'logo.png' and no '--' row, so one '--' row with 'logo.png' is inserted for evalid 4.
        stmtGetDe.setString(1, keyrep);
        stmtGetDe.setString(2, keyrep);

        try (final ResultSet rsDe = stmtGetDe.executeQuery()) {
            while (rsDe.next()) {
                stmtInsertNeutral.setString(1, keyrep);
                stmtInsertNeutral.setString(2, rsDe.getString(1));
                stmtInsertNeutral.setInt(3, rsDe.getInt(2));
                stmtInsertNeutral.setTimestamp(4, rsDe.getTimestamp(3));
                // Any update count other than one aborts the migration with an
                // IllegalStateException rather than continuing with a partial copy.
                if (1 != stmtInsertNeutral.executeUpdate()) throw new IllegalStateException("could not insert into resultparam table");
            }
        }
    }

    /**
     * Runs two passes with one query and one insert statement, rebinding them between passes.
     * Example: evalid 7 has portalLeftLogoAlt 'de' = 'Seal' and no title rows; pass one inserts
     * title '--' 'Seal', and pass two finds it and inserts title 'de' 'Seal'. If evalid 7 already
     * had title '--' 'Crest', pass one skips it and pass two copies 'Crest' into 'de'.
     */
    private void copyLanguageRows(final Connection con, final SqlDialect dialect, @NonNls final String keyrep, @NonNls final String keyrepNew) throws SQLException {
        // copy the German rows of keyrep to neutral rows of keyrepNew
        final PreparedStatement stmtGetDe = prepare(con, dialect, "SELECT value, evalid, lastmodified FROM resultparam WHERE keyrep=? AND lang=? " +
                "AND evalid NOT IN (SELECT evalid FROM resultparam WHERE keyrep=? AND lang=?)");
        final PreparedStatement stmtInsert = prepare(con, dialect, "INSERT INTO resultparam (keyrep, lang, idx, value, evalid, lastmodified) " +
                "VALUES (?,?,0,?,?,?)");
        // The skip check looks at the '--' rows of keyrepNew, so an existing neutral title
        // stops a duplicate insert.
        stmtGetDe.setString(1, keyrep);
        stmtGetDe.setString(2, "de");
        stmtGetDe.setString(3, keyrepNew);
        stmtGetDe.setString(4, "--");

        try (final ResultSet rsDe = stmtGetDe.executeQuery()) {
            while (rsDe.next()) {
                stmtInsert.setString(1, keyrepNew);
                stmtInsert.setString(2, "--");
                stmtInsert.setString(3, rsDe.getString(1));
                stmtInsert.setInt(4, rsDe.getInt(2));
                stmtInsert.setTimestamp(5, rsDe.getTimestamp(3));
                if (1 != stmtInsert.executeUpdate()) throw new IllegalStateException("could not insert into resultparam table");
            }
        }
        // ---------------------------------------------------- create missing 'de' rows of keyrepNew from the neutral rows
        stmtGetDe.setString(1, keyrepNew);
        // Rebinding turns the same query into a neutral-to-German copy within keyrepNew; the first
        // result set is closed by then, so the '--' rows just inserted are picked up here.
        stmtGetDe.setString(2, "--");
        stmtGetDe.setString(3, keyrepNew);
        stmtGetDe.setString(4, "de");

        try (final ResultSet rsDe = stmtGetDe.executeQuery()) {
            while (rsDe.next()) {
                stmtInsert.setString(1, keyrepNew);
                stmtInsert.setString(2, "de");
                stmtInsert.setString(3, rsDe.getString(1));
                stmtInsert.setInt(4, rsDe.getInt(2));
                stmtInsert.setTimestamp(5, rsDe.getTimestamp(3));
                if (1 != stmtInsert.executeUpdate()) throw new IllegalStateException("could not insert into resultparam table");
            }
        }
    }

    /**
     * Each alt-to-title copy reads only German alt rows, so it does not depend on the neutral alt
     * rows created right after it.
     */
    @Override
    public void migrate(final Connection con, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        if (!Initializer.isUnizensusConnection(con)) {
            // no unizensus
            return;
        }

        // only needed when migration 'convert_weblogo_settings' has been executed
        if (!isRecorded(con, dialect, "convert_weblogo_settings")) {
            return;
        }

        // portalLeftLogoUrl - copy deutch -> '--'
        copyDeRowsToNeutral(con, dialect, "portalLeftLogoUrl");
        // copy portalLeftLogoAlt to portalLeftLogoTitle
        copyLanguageRows(con, dialect, "portalLeftLogoAlt", "portalLeftLogoTitle");
        // portalLeftLogoAlt - copy deutch -> '--'
        copyDeRowsToNeutral(con, dialect, "portalLeftLogoAlt");
        // portalLeftLogoMobileOff: true/false -> ja/nein
        convertBooleanParam(con, dialect, "portalLeftLogoMobileOff");

        // portalRightLogoUrl - copy deutch -> '--'
        copyDeRowsToNeutral(con, dialect, "portalRightLogoUrl");
        // copy portalRightLogoAlt to portalRightLogoTitle
        copyLanguageRows(con, dialect, "portalRightLogoAlt", "portalRightLogoTitle");
        // portalRightLogoAlt - copy deutch -> '--'
        copyDeRowsToNeutral(con, dialect, "portalRightLogoAlt");
        // portalRightLogoMobileOff: true/false -> ja/nein
        convertBooleanParam(con, dialect, "portalRightLogoMobileOff");
    }
}
