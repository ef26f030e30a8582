/*
 * Builds a new exam holding one multiple-choice question with weight 2000 (thousandths of a point)
 * whose answers "2" and "3" are correct and "4" and "6" wrong, and scores lists of marked answer
 * texts with the rule that ScoreCache picks for it. The home directory points into the temporary
 * folder while the exam is open and is restored afterwards. The one test switches the exam's
 * scoring setting partway through, so its later assertions expect getFormula to reflect the new
 * setting.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.talvano.zensus.model.Frage;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The evaluate job: the exam a new exam window starts with (KlausMain.createSampleExam), a
 * multiple-choice question in its exam part, and the points that ScoreCache's rule choice
 * (getFormula) gives for a participant's marks.
 */
class ScoringExamPathTest {

    @TempDir
    static File dir;
    /**
     * Saved so that closeDatabase can restore the JVM-wide home directory for tests that run later
     * in the same JVM.
     */
    private static String oldHome;
    private static KlausApplication window;
    private static Frage question;

    @BeforeAll
    static void createExam() throws Exception {
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", new File(dir, "home").getPath());
        // The callback receives the exam part and keeps the question it creates in the static
        // field that points scores.
        window = ExamTestSupport.openNewExam(dir, null, part -> question = Frage.createMultipleChoice(
                "Welche sind Primzahlen?", 2000, part, 10, false, false, true,
                List.of("2", "3", "4", "6"), List.of(1, 1, 0, 0), null, null));
    }

    @AfterAll
    static void closeDatabase() {
        // The caches of this database are cleared before its pool closes, so a later test's
        // database starts from none of them.
        ExamTestSupport.close(window);
        System.setProperty("user.home", oldHome);
    }

    private static int points(List<String> marks) throws Exception {
        // Counts per answer category for the marked texts, keyed by variable; all nine are passed
        // on in the order calculatePoints takes them.
        HashMap<OgnlVariable, Integer> t = ScoringScheme.tallyAnswers(question, marks);
        return ScoreCache.getFormula(question).calculatePoints(question.getWeight(), t.get(OgnlVariable.A),
                t.get(OgnlVariable.CX), t.get(OgnlVariable.CO), t.get(OgnlVariable.RX), t.get(OgnlVariable.RO),
                t.get(OgnlVariable.FX), t.get(OgnlVariable.FO), t.get(OgnlVariable.NX), t.get(OgnlVariable.NO));
    }

    @Test
    void examRuleScoresTheMarks() throws Exception {
        // assertSame: the rule in force is the very instance registered under the all-or-nothing
        // id.
        assertSame(ScoringScheme.forId(ScoringMode.SCORING_MC_ALL_OR_NOTHING.getValue()), ScoreCache.getFormula(question));
        assertEquals(2000, points(List.of("2", "3")));
        assertEquals(0, points(List.of("2")));
        assertEquals(0, points(List.of()));
        // The exam's setting switches to the partial rule.
        KlausApplication.getExamModel().setSetting(CatalogSetting.MULTI_SELECTION_SCORING_ALGORITHM,
                String.valueOf(ScoringMode.SCORING_MC_HALF_POINTS_IF_ONE_WRONG.getValue()));
        // Half points: one correct answer missing gives 2000 / 2 = 1000, and so does one wrong
        // answer marked on top of both correct ones.
        assertEquals(1000, points(List.of("2")));
        assertEquals(1000, points(List.of("2", "3", "4")));
        // The exam's maximum equals the weight of its only question.
        assertEquals(2000, ScoreCache.sumMaxPoints());
    }
}
