/*
 * Checks the built-in scoring rules, a user's own rule, the scoring rules dialog, the rules export
 * and the grading schema's text form against one shared exam that holds a single-choice question.
 * Most rule checks go straight to calculatePoints through the points helper, with fixed weight and
 * answer count. The dialog and designer tests run their Swing work on the event thread with
 * invokeAndWait and, where the program queues further work, wait for it before asserting. The
 * export test depends on the designer round trips that come before it in the same method.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.openjson.JSONObject;

import de.talvano.zensus.model.Frage;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Points of a multiple-choice answer set under the built-in scoring rules, as a new exam database
 * gets them (KlausMain.createSampleExam installs them), the test questions the scoring rules dialog
 * offers for a rule, and the grading schema's stored form.
 * A question with four answers, two of them correct, worth 2 points (2000 thousandths).
 */
class ScoringSchemeTest {

    @TempDir
    static File dir;
    private static String oldHome;
    private static KlausApplication window;

    @BeforeAll
    static void openExam() throws Exception {
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", new File(dir, "home").getPath());
        // A single-choice question, which the dialog test offers.
        window = ExamTestSupport.openNewExam(dir, null, part -> Frage.createChoiceQuestion("Einfachwahl?", 1000, part,
                4, false, false, false, List.of("ja", "nein"), List.of(1, 0), null, null));
    }

    @AfterAll
    static void closeExam() {
        ExamTestSupport.close(window);
        System.setProperty("user.home", oldHome);
    }

    /** rx, ro, fx, fo: correct marked, correct unmarked, wrong marked, wrong unmarked. */
    private static int points(ScoringMode mode, int rx, int ro, int fx, int fo) throws Exception {
        // A rule is looked up by its mode's numeric id; every call uses weight 2000 and 4 answers,
        // and passes 0 for NX and NO.
        ScoringScheme scheme = ScoringScheme.forId(mode.getValue());
        // Marked answers are the correct and the wrong ones marked; the rest of the 4 count as
        // unmarked. For example rx 2 and fx 1 give CX 3 and CO 1.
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
        // Two correct answers marked and one wrong answer left unmarked make RX + FO = 3 right
        // decisions, which scores 3000 even though the weight is 2000.
        assertEquals(3000, points(ScoringMode.SCORING_MC_ONE_POINT_EACH_CORRECT, 2, 0, 1, 1));
        // A wrong single-choice mark costs the full points under the full-malus rule.
        assertEquals(-2000, points(ScoringMode.SCORING_SC_ANY_WRONG_FULL_MALUS, 0, 1, 1, 2));
    }

    @Test
    void ownRuleThatAnswersWithAComparisonGivesTheQuestionsPoints() throws Exception {
        // The dialog's copy of a built-in rule, its expression changed to a comparison and saved.
        ScoringScheme rule = ScoringScheme.forId(ScoringMode.SCORING_MC_ALL_OR_NOTHING.getValue()).copy();
        // With the arguments below (RX 2, FX 0) the new boolean expression is true, and true must
        // map to the weight.
        rule.setExpression("RX == 2 && FX == 0");
        rule.save();
        // Both correct answers marked: the question's 2 points, not a thousand times as many.
        assertEquals(2000, rule.calculatePoints(2000, 4, 2, 2, 2, 0, 0, 2, 0, 0));
    }

    @Test
    void dialogOffersTheQuestionsOfTheChosenRulesKind() throws Exception {
        // Both lists are filled on the event thread inside invokeAndWait and read only after it
        // returns.
        List<String> forMulti = new ArrayList<>();
        List<String> forSingle = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // What the designer's scoring rules button opens; a multiple-choice rule chosen, then a
            // single-choice one.
            ScoringSchemeDialog dialog = new ScoringSchemeDialog();
            // createContent must run before find, because find searches the component tree that
            // createContent returns.
            Container content = dialog.createContent();
            dialog.onShow();
            QuestionComboBox<?> questions = find(content, QuestionComboBox.class);
            // After each selection the combo box is read item by item as text, so each list holds
            // what it offers for that rule.
            dialog.selectScheme(ScoringScheme.forId(ScoringMode.SCORING_MC_ALL_OR_NOTHING.getValue()), false);
            for (int i = 0; i < questions.getItemCount(); i++) {
                forMulti.add(String.valueOf(questions.getItemAt(i)));
            }
            dialog.selectScheme(ScoringScheme.forId(ScoringMode.SCORING_SC_ALL_CORRECT.getValue()), false);
            for (int i = 0; i < questions.getItemCount(); i++) {
                forSingle.add(String.valueOf(questions.getItemAt(i)));
            }
        });
        // The single-choice question must be missing for the multiple-choice rule and present for
        // the single-choice rule; each assertion message shows the whole list.
        assertTrue(forMulti.stream().noneMatch(text -> text.contains("Einfachwahl?")), forMulti.toString());
        assertTrue(forSingle.stream().anyMatch(text -> text.contains("Einfachwahl?")), forSingle.toString());
    }

    @Test
    void scoringFileNamesTheRuleChosenLast() throws Exception {
        // A rule chosen in the exam's editor (KlausChoiceEditor.storeCatalog), saved as the designer
        // is left for the start page, twice: the second time the designer also loads the wastebin
        // that the first save stored.
        for (ScoringMode rule : List.of(ScoringMode.SCORING_SC_ANY_WRONG_FULL_MALUS, ScoringMode.SCORING_SC_ALL_CORRECT)) {
            // Each round opens the structure perspective and lets its queued work finish before
            // the first catalog is touched. It then switches back to the default perspective and
            // waits again, so the first round's save is done before the second round loads.
            SwingUtilities.invokeAndWait(() -> window.openPerspective(ExamStructurePerspective.getInstance(), false, null));
            ExamTestSupport.waitForQueuedTasks();
            SingleCatalogDesigner.getFirstCatalog().setSingleScoring(ScoringScheme.forId(rule.getValue()));
            SwingUtilities.invokeAndWait(() -> Application.openDefaultPerspective(false));
            ExamTestSupport.waitForQueuedTasks();
        }
        // The scoring rules file that the exam file's save writes (KlausApplication.setFile2).
        File file = new File(dir, "scoring.json");
        // The export writes the rules to a file in the temporary folder, which is then read back
        // as JSON.
        ScoringRulesExport export = new ScoringRulesExport();
        export.setOutputFile(file);
        export.execute();
        JSONObject rules = new JSONObject(Files.readString(file.toPath()));
        // The single-choice id under exam, sc must be that of the second round's rule, so the
        // later choice replaced the earlier one.
        assertEquals(String.valueOf(ScoringMode.SCORING_SC_ALL_CORRECT.getValue()),
                rules.getJSONObject("exam").getJSONObject("sc").getString("id"));
    }

    /**
     * Depth-first search of the component tree: each child is tested before its own children, the
     * first match wins, and null comes back when nothing matches.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void gradingSchemaStoredForm() {
        // Version 1 stored the bounds of a flagged (point-based) schema in whole units; they are read x100.
        GradingSchema v1 = new GradingSchema("Punkte;0;2;1;true;nicht bestanden;50;bestanden;100");
        assertEquals(java.util.List.of(5000), v1.getLevels());
        assertEquals("bestanden", v1.getDefaultGrade().getText());
        // Writing with toCsv and parsing the result again keeps the levels, so the written form is
        // not multiplied by 100 a second time.
        GradingSchema v2 = new GradingSchema(v1.toCsv());
        assertEquals(v1.getLevels(), v2.getLevels());
        // A grade count that does not match the fields is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> new GradingSchema("Punkte;v2;0;3;1;false;nicht bestanden;999;bestanden;2000"));
    }
}
