package SourceFile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;

/**
 * Abstract class providing basic functionality for most migrations.
 * Most migrations are done to update the ResultParam table.
 *
 */
public abstract class WebmessageMigration extends Migration {

    /**
     * Deletes all ResultsParam entries with this identifier.
     * @param connection Connection to operate on
     * @param dialect dialect used
     * @param name name of the value to delete
     */
    void deleteParams(Connection connection, SqlDialect dialect, @NonNls String name) throws SQLException {
        // Removes every language variant of the key, since the only condition is the keyrep
        // itself; no matching row is not an error.
        try(PreparedStatement statement = prepare(connection, dialect, "DELETE FROM resultparam WHERE keyrep=?")) {
            statement.setString(1, name);
            statement.executeUpdate();
        }
    }

    /**
     * Changes the keyrep of a pair of rows in ResultParam.
     * @param connection Connection to operate on
     * @param dialect dialect used
     * @param from old keyrep
     * @param to new keyrep
     */
    void renameKeyrep(Connection connection, SqlDialect dialect, @NonNls String from, @NonNls String to) throws SQLException {
        // Moves all rows of the old key regardless of language; if rows with the new key already
        // exist, both sets then share it.
        try(PreparedStatement statement = prepare(connection, dialect, "UPDATE resultparam SET keyrep=? WHERE keyrep=?")) {
            statement.setString(1, to);
            statement.setString(2, from);
            statement.executeUpdate();
        }
    }

    /**
     * Changes all ResultParams belonging to the given webpage. This also requires to fix some tables
     * keeping the page name.
     */
    void renamePages(Connection connection, SqlDialect dialect, @NonNls String from, @NonNls String to) throws SQLException {
        // REPLACE rewrites every occurrence of "from." in a matched key, not only the prefix, and
        // LIKE treats "_" or "%" in the page name as wildcards.
        try(PreparedStatement statement = prepare(connection, dialect, "UPDATE resultparam SET keyrep=REPLACE(keyrep, ?, ?) WHERE keyrep LIKE ?")) {
            // The trailing dot keeps "Page" from matching "PageX.key": "Page.title" becomes
            // "NewPage.title".
            statement.setString(1, from + ".");
            statement.setString(2, to + ".");
            statement.setString(3, from + ".%");
            statement.executeUpdate();
        }
        // The page name is also held in the box mapping tables, which must follow the renamed
        // keys.
        try(PreparedStatement statement = prepare(connection, dialect, "UPDATE evalpagetowebbox SET page=? WHERE page=?")) {
            statement.setString(1, to);
            statement.setString(2, from);
            statement.executeUpdate();
        }
        try(PreparedStatement statement = prepare(connection, dialect, "UPDATE pagetowebbox SET page=? WHERE page=?")) {
            statement.setString(1, to);
            statement.setString(2, from);
            statement.executeUpdate();
            // Each page may have a companion help entry named "<page>_help", renamed with the same
            // statement.
            statement.setString(1, to + "_help");
            statement.setString(2, from + "_help");
            statement.executeUpdate();
        }
    }

    /**
     * Deletes all ResultParams of the given page. This also requires to fix some tables
     * keeping the page name.
     * @param from old name
     */
    void deletePages(Connection connection, SqlDialect dialect, @NonNls String from) throws SQLException {
        // Same prefix rule as renamePages: only keys starting with "from." are removed.
        try(PreparedStatement statement = prepare(connection, dialect, "DELETE FROM resultparam WHERE keyrep LIKE ?")) {
            statement.setString(1, from + ".%");
            statement.executeUpdate();
        }
        try(PreparedStatement statement = prepare(connection, dialect, "DELETE FROM evalpagetowebbox WHERE page=?")) {
            statement.setString(1, from);
            statement.executeUpdate();
        }
        // Removes both the page and its "<page>_help" entry in one statement.
        try(PreparedStatement statement = prepare(connection, dialect, "DELETE FROM pagetowebbox WHERE page IN (?,?)")) {
            statement.setString(1, from);
            statement.setString(2, from + "_help");
            statement.executeUpdate();
        }
    }

    /**
     * Changes all entries of a pair of ResultParam rows. Requires the current value to be specific strings.
     * @param key key to change
     * @param from1 old data for German value
     * @param to1 new data for German value
     * @param from2 old data for English value
     * @param to2 new data for English value
     */
    void setLanguageValues(Connection connection, SqlDialect dialect, @NonNls String key,
            @NonNls String from1, @NonNls String to1, @NonNls String from2, @NonNls String to2) throws SQLException {
        // Matching on the old value makes this a no-op for texts that were already edited, so
        // customised messages are kept.
        try(PreparedStatement statement
                = prepare(connection, dialect, "UPDATE resultparam SET value=? WHERE keyrep=? AND value=? AND lang=?")) {
            statement.setString(1, to1);
            statement.setString(2, key);
            statement.setString(3, from1);
            statement.setString(4, "de");
            statement.executeUpdate();
            // Parameter 2 still holds the key from the German update and is reused.
            statement.setString(1, to2);
            statement.setString(3, from2);
            statement.setString(4, "en");
            statement.executeUpdate();
        }
    }

    /**
     * Replaces each value of a ResultParam row with the given value.
     * @param key key to change
     * @param to1 new data for German value
     * @param to2 new data for English value
     */
    void replaceValuePairs(Connection connection, SqlDialect dialect, @NonNls String key,
            @NonNls String to1, @NonNls String to2) throws SQLException {
        // Unlike setLanguageValues this overwrites regardless of the current value, customised
        // texts included.
        try(PreparedStatement statement
                = prepare(connection, dialect, "UPDATE resultparam SET value=? WHERE keyrep=? AND lang=?")) {
            statement.setString(1, to1);
            statement.setString(2, key);
            statement.setString(3, "de");
            statement.executeUpdate();
            statement.setString(1, to2);
            statement.setString(3, "en");
            statement.executeUpdate();
        }
    }

    /**
     * Transforms the value of those rows matching a predicate using a function.
     * @param key key to change
     * @param predicate predicate a value needs to satisfy
     * @param transformer function to transform value
     */
    void transformMatchingValues(Connection connection, SqlDialect dialect, @NonNls String key,
            Predicate<String> predicate, Function<String, String> transformer) throws SQLException {
        // Both statements stay open for the whole loop; the update runs while the select's cursor
        // is still open.
        try(PreparedStatement change
                = prepare(connection, dialect, "UPDATE resultparam SET value=? WHERE keyrep=? AND value=? AND lang=?");
                PreparedStatement select
                = prepare(connection, dialect, "SELECT lang, value FROM resultparam WHERE keyrep=?")) {
            select.setString(1, key);
            ResultSet rs = select.executeQuery();
            while(rs.next()) {
                String old = rs.getString("value");
                // Rows failing the predicate are skipped, so a transformer may assume its input
                // passed the test.
                if(!predicate.test(old)) continue;
                String replacement = transformer.apply(old);
                String lang = rs.getString("lang");

                change.setString(1, replacement);
                change.setString(2, key);
                // The old value is part of the WHERE clause, so only rows still holding what was
                // read are changed.
                change.setString(3, old);
                change.setString(4, lang);
                change.executeUpdate();
            }
        }
    }

}
