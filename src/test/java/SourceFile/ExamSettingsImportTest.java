package SourceFile;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.actions.ActionRunner;

import java.io.File;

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
        window = ExamTestSupport.openNewExam(dir, new File(dir, "andere.klaus"), null);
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

    @AfterAll
    static void closeExam() {
        ExamTestSupport.close(window);
        if (savedHome != null) {
            System.setProperty("user.home", savedHome);
        }
    }
}
