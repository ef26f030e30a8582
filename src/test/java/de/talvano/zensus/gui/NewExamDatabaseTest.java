/*
 * Runs the exam program's start-up once against a new file database in a JUnit temporary folder,
 * with user.home pointed into that folder. It then checks the schema, the distribution type and
 * the sample exam that start-up ends with. The AfterAll hook clears the registries, closes the
 * database config and restores user.home.
 */
package de.talvano.zensus.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SourceFile.ClearableRegistry;
import SourceFile.CourseType;
import SourceFile.Evaluation;
import SourceFile.SurveyType2;
import SourceFile.User;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A new exam is started as the exam program starts it: KlausMain connects to a new HSQLDB file
 * database, creates the schema from creater.sql and fills in its initial data.
 */
class NewExamDatabaseTest {

    /**
     * Static so that the static AfterAll method can restore it; it stays null, and user.home
     * untouched, when the test did not get this far.
     */
    private static String savedHome;

    @Test
    void newExamGetsCompleteSchemaAndSampleExam(@TempDir Path dir) throws Exception {
        savedHome = System.getProperty("user.home");
        // Set before Initializer.initialize, so anything read from user.home during start-up
        // points into the temporary folder.
        System.setProperty("user.home", dir.resolve("home").toString());
        KlausMain main = new KlausMain();
        Initializer.initialize(main.getProgramName(), main.getShortName());

        // The "new exam" choice of the start frame: a file database in a fresh data directory.
        File dataDir = dir.resolve("exam").toFile();
        assertTrue(dataDir.mkdirs());
        assertTrue(main.connectDatabase(KlausMain.createFileDbConfig(dataDir, "klaus")));
        // Connecting alone creates no tables; createSchema creates them, and onDatabaseReady runs
        // only once the schema exists.
        assertTrue(DatabaseSchema.isSchemaMissing());
        main.createSchema();
        Initializer.onDatabaseReady();

        assertFalse(DatabaseSchema.isSchemaMissing());
        assertFalse(DatabaseSchema.needsUpdate(), "a new database needs no migration");
        assertEquals(SurveyType2.KLAUS, Initializer.getDistributionType());
        // The login after the start looks the user up under the name the sample exam was made for.
        assertNotNull(User.findByName("Klaus"));
        Evaluation exam = KlausMain.getKlausEvaluation();
        assertNotNull(exam);
        // The sample exam has exactly one catalog in listCatalogs(true).
        assertEquals(1, exam.listCatalogs(true).size());
        assertTrue(! exam.getCatalogAt(0).getRootBlock().getChildren().isEmpty(), "the exam has its first part");
        assertFalse(CourseType.listForEval(exam).isEmpty());
    }

    @AfterAll
    static void closeDatabase() {
        ClearableRegistry.clearAll();
        // The check covers a test that failed before connecting, where there is no config to
        // close.
        if (Initializer.hasDbmsConfig()) {
            Initializer.getDbmsConfig().close();
        }
        if (savedHome != null) {
            System.setProperty("user.home", savedHome);
        }
    }
}
