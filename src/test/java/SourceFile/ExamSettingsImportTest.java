package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.model.Frage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Importing the settings of another exam (file menu): an exam saved to its file by the save
 * entry's task is chosen in the first step of the settings import wizard, which the wizard leaves
 * before the step's task has read the file; the next step then offers the file's settings.
 */
class ExamSettingsImportTest {

    @TempDir
    static File dir;
    private static String savedHome;
    private static KlausApplication window;

    @BeforeAll
    static void openExam() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", new File(dir, "home").getPath());
        // A question of 10 points, so that the grading page stores its key.
        window = ExamTestSupport.openNewExam(dir, new File(dir, "andere.klaus"), part -> Frage.createChoiceQuestion(
                "Wie viele Beine hat eine Spinne?", 10000, part, 4, false, false, false, List.of("sechs", "acht", "zehn"),
                List.of(0, 1, 0), null, null));
    }

    @Test
    void settingsOfTheChosenExamAreOffered() throws Exception {
        ActionRunner.runAndWait(window.saveTask);
        File file = new File(dir, "andere.klaus");
        assertTrue(file.isFile(), "the exam file is written");

        ExamSettingsFileStep step = new ExamSettingsFileStep(null);
        step.data = new ExamImportSettings();
        SwingUtilities.invokeAndWait(() -> {
            step.createComponent();
            step.chooser.setFile(file);
        });
        // The order in which the wizard's next button runs the step (WizardDialog2.goToNextStep).
        ActionTask task = step.getAction();
        step.onLeave();
        ActionRunner.runAndWait(task);

        assertFalse(step.data.items.isEmpty(), "the file's settings are offered");
    }

    @Test
    void importedGradingKeyIsInUseAtOnce() throws Exception {
        // The other exam's key, entered on the grading page and stored as the page is left, in
        // the saved file; then this exam's own key, and the page looked at once more.
        GradeSchemaPerspective grades = (GradeSchemaPerspective) window.getMainPerspectives().get(1);
        List<String> imported = List.of("nicht bestanden", "bestanden", "gut");
        showGrades(grades, () -> enterKey(grades, imported, List.of(6000, 8000)));
        ActionRunner.runAndWait(window.saveTask);
        showGrades(grades, () -> enterKey(grades, List.of("5", "3", "2", "1"), List.of(5000, 7000, 9000)));
        showGrades(grades, () -> { });
        assertEquals(5000, AAClauseParams.minPassPoints.get((TextStore) KlausApplication.getDatabase()));

        // The wizard's steps on the saved file, all its settings ticked, then its "Fertig".
        ExamParamsImportDialog dialog = new ExamParamsImportDialog();
        SwingUtilities.invokeAndWait(() -> {
            dialog.onShow();
            ((ExamSettingsFileStep) dialog.currentStep).chooser.setFile(new File(dir, "andere.klaus"));
        });
        ActionTask read = dialog.currentStep.getAction();
        dialog.currentStep.onLeave();
        ActionRunner.runAndWait(read);
        ActionRunner.runAndWait(dialog.getAction());
        ExamTestSupport.waitForQueuedTasks();

        assertEquals(imported, KlausApplication.getGradingSchema().getLabels());
        // The grading page shows the imported key and keeps its pass mark.
        showGrades(grades, () -> assertEquals(imported, grades.gradeTable.getLabels()));
        assertEquals(6000, AAClauseParams.minPassPoints.get((TextStore) KlausApplication.getDatabase()));
    }

    /** Opens the grading page, does the user's work on it and leaves it for the start page. */
    private static void showGrades(GradeSchemaPerspective grades, Runnable work) throws Exception {
        SwingUtilities.invokeAndWait(() -> window.openPerspective(grades, false, null));
        ExamTestSupport.waitForQueuedTasks();
        SwingUtilities.invokeAndWait(work);
        SwingUtilities.invokeAndWait(() -> Application.openDefaultPerspective(false));
        ExamTestSupport.waitForQueuedTasks();
    }

    /** The key as the table's "Neu" enters it, passed from the second grade on. */
    private static void enterKey(GradeSchemaPerspective grades, List<String> labels, List<Integer> breaks) {
        grades.gradeTable.setScores(10000, new ArrayList<>(labels), new ArrayList<>(breaks), 1, false);
        grades.gradeTable.fireActionEvent("add");
    }

    @AfterAll
    static void closeExam() {
        ExamTestSupport.close(window);
        if (savedHome != null) {
            System.setProperty("user.home", savedHome);
        }
    }
}
