/*
 * Lower-cases token texts in three passes over the same reference table. First each foreign key is
 * dropped, then the key column and each referring column are lowered, and then the foreign keys
 * are added back under their original names and bodies. The order matters: a foreign key that is
 * checked while only one side has been lowered would reject the update.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Stores every token text in lower case, in token.textrep and in the columns that refer to it, so
 * that the exact comparisons on these columns agree with the case-insensitive lookup of
 * AccessToken (LOWER(textrep) against the lower-cased input).
 */
public class TokenTextrepLowerConversion extends Migration {

    /**
     * The columns that hold a token text as a foreign key to token.textrep, each with the name and
     * body of its constraint as FixVarcharSizeMigration creates them.
     */
    private static final String[][] REFERENCES = {
            {"token", "universal", "token_token_ref", "FOREIGN KEY (universal) REFERENCES token"},
            {"wurdebenutzt", "token", "wurdebenutzt_token_ref", "FOREIGN KEY (token) REFERENCES token ON DELETE CASCADE"},
            {"participant", "token", "participant_token_ref", "FOREIGN KEY (token) REFERENCES token"},
            {"tokenmaillog", "token", "tokenmaillog_token_ref", "FOREIGN KEY (token) REFERENCES token"},
            {"shortlink", "token", "shortlink_token_ref", "FOREIGN KEY (token) REFERENCES token"},
    };

    @Override
    public String getName() {
        return "convert_token_textrep_lower";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2019, Calendar.AUGUST, 12, 12, 0).getTime();
    }

    @Override
    public void migrate(final Connection connection, final SqlDialect dialect, final MigrationContext context) throws SQLException {
        // The references are dropped first, so that the key and the referring columns can change
        // one after the other.
        for (String[] reference : REFERENCES) {
            dialect.dropConstraintIfExists(connection, reference[0], reference[2]);
        }
        // The WHERE clause limits the update to rows that actually change. A row whose textrep is
        // NULL gives an unknown comparison and is left alone.
        executeUpdate3(connection, dialect, "UPDATE token SET textrep=LOWER(textrep) WHERE textrep<>LOWER(textrep)");
        for (String[] reference : REFERENCES) {
            // Builds, for example, UPDATE shortlink SET token=LOWER(token) WHERE
            // token<>LOWER(token). A NULL value, such as an unset universal, is skipped the same
            // way.
            executeUpdate3(connection, dialect, "UPDATE " + reference[0] + " SET " + reference[1] + "=LOWER(" + reference[1] + ")"
                    + " WHERE " + reference[1] + "<>LOWER(" + reference[1] + ")");
        }
        for (String[] reference : REFERENCES) {
            // Both sides were lowered with the same LOWER, so every pair that matched before
            // matches again and the constraints can be added back. wurdebenutzt regains its ON
            // DELETE CASCADE from the stored body.
            dialect.addConstraint(connection, reference[0], reference[2], reference[3]);
        }
    }
}
