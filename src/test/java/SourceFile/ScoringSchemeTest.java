package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Points of a multiple-choice answer set under the built-in scoring rules, as a new exam database
 * gets them (KlausMain.createSampleExam installs them), and the grading schema's stored form.
 * A question with four answers, two of them correct, worth 2 points (2000 thousandths).
 */
class ScoringSchemeTest {

    private static String oldHome;

    @BeforeAll
    static void openDatabase() throws Exception {
        oldHome = System.getProperty("user.home");
        Path home = Files.createTempDirectory("scoringtest");
        System.setProperty("user.home", home.toString());
        Initializer.initialize(null, null);
        String url = "jdbc:hsqldb:mem:scoringtest";
        Initializer.getDbmsConfig().connect(
                new DatabaseConfig("test", "mem", "sa", "", url, SqlDialect.forUrl(url), false, null));
        DatabaseSchema.createSchema(SurveyType2.KLAUS);
        ScoringScheme.installDefaults();
    }

    @AfterAll
    static void closeDatabase() {
        Initializer.getDbmsConfig().close();
        System.setProperty("user.home", oldHome);
    }

    /** rx, ro, fx, fo: correct marked, correct unmarked, wrong marked, wrong unmarked. */
    private static int points(ScoringMode mode, int rx, int ro, int fx, int fo) throws Exception {
        ScoringScheme scheme = ScoringScheme.forId(mode.getValue());
        int cx = rx + fx;
        return scheme.calculatePoints(2000, 4, cx, 4 - cx, rx, ro, fx, fo, 0, 0);
    }

    @Test
    void allOrNothingAgainstPartialScheme() throws Exception {
        // Both correct answers marked: full points under either rule.
        assertEquals(2000, points(ScoringMode.SCORING_MC_ALL_OR_NOTHING, 2, 0, 0, 2));
        assertEquals(2000, points(ScoringMode.SCORING_MC_HALF_POINTS_IF_ONE_WRONG, 2, 0, 0, 2));
        // One correct answer missing: nothing, or half the points.
        assertEquals(0, points(ScoringMode.SCORING_MC_ALL_OR_NOTHING, 1, 1, 0, 2));
        assertEquals(1000, points(ScoringMode.SCORING_MC_HALF_POINTS_IF_ONE_WRONG, 1, 1, 0, 2));
        // No answer marked scores 0, also under the one-point-per-right-answer rule (RX + FO).
        assertEquals(0, points(ScoringMode.SCORING_MC_ONE_POINT_EACH_CORRECT, 0, 2, 0, 2));
        assertEquals(3000, points(ScoringMode.SCORING_MC_ONE_POINT_EACH_CORRECT, 2, 0, 1, 1));
        // A wrong single-choice mark costs the full points under the full-malus rule.
        assertEquals(-2000, points(ScoringMode.SCORING_SC_ANY_WRONG_FULL_MALUS, 0, 1, 1, 2));
    }

    @Test
    void gradingSchemaStoredForm() {
        // Version 1 stored the bounds of a flagged (point-based) schema in whole units; they are read x100.
        GradingSchema v1 = new GradingSchema("Punkte;0;2;1;true;nicht bestanden;50;bestanden;100");
        assertEquals(java.util.List.of(5000), v1.getLevels());
        assertEquals("bestanden", v1.getDefaultGrade().getText());
        GradingSchema v2 = new GradingSchema(v1.toCsv());
        assertEquals(v1.getLevels(), v2.getLevels());
        // A grade count that does not match the fields is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> new GradingSchema("Punkte;v2;0;3;1;false;nicht bestanden;999;bestanden;2000"));
    }
}
