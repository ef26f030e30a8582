/*
 * Runs two portal text migrations against separate in-memory HSQLDB databases and checks the rows
 * they leave behind. Each test creates only the tables its migration touches and seeds a few rows.
 * It then calls migrate with a dialect built from the connection URL and a null third argument,
 * and reads the resulting rows back through the same statement.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The portal text migrations as the schema update runs them (DatabaseSchema), on an HSQLDB
 * database holding the tables of the texts they move.
 */
class WebmessageMigrationTest {

    @Test
    void changedPagesMoveTheCommentFieldTextsToTheCommentPanel() throws Exception {
        // A database name used only by this test keeps its tables apart from the other test's
        // in-memory database in the same JVM.
        String url = "jdbc:hsqldb:mem:webmessages";
        try (Connection connection = DriverManager.getConnection(url, "SA", "");
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE resultparam (keyrep VARCHAR(100), lang VARCHAR(10), value VARCHAR(4000))");
            // The two page tables stay empty, so only the resultparam rows carry data into the
            // migration.
            statement.executeUpdate("CREATE TABLE evalpagetowebbox (page VARCHAR(4000))");
            statement.executeUpdate("CREATE TABLE pagetowebbox (page VARCHAR(4000))");
            statement.executeUpdate("INSERT INTO resultparam VALUES ('ResultCommentField.title', 'de', 'Kommentar')");
            statement.executeUpdate("INSERT INTO resultparam VALUES ('ResultClearingField.title', 'de', 'Klärung')");

            // The dialect comes from the same URL as the connection, so it matches the HSQLDB
            // database.
            new ChangedPagesMigration().migrate(connection, SqlDialect.forUrl(url), null);

            List<String> keys = new ArrayList<>();
            // Sorting by key makes the list order fixed: EazmClearingPanel comes before
            // EazmCommentPanel because 'l' sorts before 'o'.
            try (ResultSet rows = statement.executeQuery("SELECT keyrep FROM resultparam ORDER BY keyrep")) {
                while (rows.next()) {
                    keys.add(rows.getString(1));
                }
            }
            // Comparing the whole list also checks that no row still holds one of the two seeded
            // keys.
            assertEquals(List.of("EazmClearingPanel.title", "EazmCommentPanel.title"), keys);
        }
    }

    @Test
    void examDefaultPropertiesKeepTheQualityReportFileUnderTheKeyTheExportTabReads() throws Exception {
        String url = "jdbc:hsqldb:mem:klausdefprops";
        try (Connection connection = DriverManager.getConnection(url, "SA", "");
                Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE properties (keyrep VARCHAR(100), fachid INT, value VARCHAR(4000))");
            statement.executeUpdate("CREATE TABLE evalproperties (keyrep VARCHAR(100), evalid INT, value VARCHAR(4000))");
            statement.executeUpdate("CREATE TABLE resultparam (keyrep VARCHAR(100), lang VARCHAR(10), idx INT, value VARCHAR(4000), evalid INT, lastmodified TIMESTAMP)");
            statement.executeUpdate("CREATE TABLE globalevaluation (id INT, name VARCHAR(100))");
            statement.executeUpdate("CREATE TABLE evaluation (id INT, globalevalid INT, fachid INT)");
            // Evaluation 7 points at global evaluation 2 and shares fachid 1 with the seeded
            // exportKlausQuali property.
            statement.executeUpdate("INSERT INTO globalevaluation VALUES (2, 'unpubcatalogs')");
            statement.executeUpdate("INSERT INTO evaluation VALUES (7, 2, 1)");
            statement.executeUpdate("INSERT INTO properties VALUES ('exportKlausQuali', 1, 'qualitaet.csv')");

            new KlausDefPropsMigration().migrate(connection, SqlDialect.forUrl(url), null);

            // The row is looked up by its file name value, so the assertion checks which key the
            // value was stored under.
            try (ResultSet rows = statement.executeQuery("SELECT keyrep FROM resultparam WHERE value='qualitaet.csv'")) {
                rows.next();
                // The key of the export tab's quality report file field (RecoParams.exportKlausQuali).
                assertEquals("exportKlausQuali", rows.getString(1));
            }
        }
    }
}
