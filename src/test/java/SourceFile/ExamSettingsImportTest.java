/*
 * Runs the settings-import wizard against a file that the open exam has just saved. One exam
 * window is opened for the whole class, so all tests share its database. Each test first writes
 * the file through the window's save task and then changes the exam, so the file and the exam
 * differ. It then runs the wizard's file step and final task in the order the wizard's buttons run
 * them, and reads back which values the database holds. The helpers open and leave the grading
 * page with waits for queued tasks, poll a condition, and search Swing component trees.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.model.Frage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JTable;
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

    /**
     * Static, so all tests share it: it holds the data directory, the home folder set for the run,
     * the saved exam file and the scan folder.
     */
    @TempDir
    static File dir;
    /**
     * The user.home value before the run, put back by closeExam; if it was null, closeExam leaves
     * the property as the run set it.
     */
    private static String savedHome;
    /**
     * Opened once in openExam with the exam file set, so its saveTask always writes to the same
     * file in dir.
     */
    private static KlausApplication window;

    @BeforeAll
    static void openExam() throws Exception {
        // user.home is moved into the temporary folder before the window opens, so anything the
        // program resolves from it during the run points there.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", new File(dir, "home").getPath());
        // A question of 10 points, so that the grading page stores its key.
        window = ExamTestSupport.openNewExam(dir, new File(dir, "andere.klaus"), part -> Frage.createChoiceQuestion(
                "Wie viele Beine hat eine Spinne?", 10000, part, 4, false, false, false, List.of("sechs", "acht", "zehn"),
                List.of(0, 1, 0), null, null));
    }

    @Test
    void settingsOfTheChosenExamAreOffered() throws Exception {
        // Each test writes the file itself before reading it, so no test depends on another having
        // saved first.
        ActionRunner.runAndWait(window.saveTask);
        File file = new File(dir, "andere.klaus");
        assertTrue(file.isFile(), "the exam file is written");

        // Built on its own with a null argument and an empty ExamImportSettings, so the only thing
        // that can fill step.data.items is the step's own task.
        ExamSettingsFileStep step = new ExamSettingsFileStep(null);
        step.data = new ExamImportSettings();
        // createComponent makes the chooser, so it has to run before setFile; both touch Swing
        // components and run on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            step.createComponent();
            step.chooser.setFile(file);
        });
        // The order in which the wizard's next button runs the step (WizardDialog2.goToNextStep).
        ActionTask task = step.getAction();
        // The step is left between fetching its task and running it. The check below therefore
        // shows that the read still works once onLeave has run.
        step.onLeave();
        ActionRunner.runAndWait(task);

        // An empty list would mean the task took nothing from the chosen file.
        assertFalse(step.data.items.isEmpty(), "the file's settings are offered");
    }

    /**
     * Saves one grading key into the file, then enters a second key in this exam. It imports every
     * setting from the file and checks that the first key and its pass mark apply without
     * reopening the exam. It also checks that the recognizer page still counts new scans
     * afterwards.
     */
    @Test
    void importedGradingKeyIsInUseAtOnce() throws Exception {
        // The other exam's key, entered on the grading page and stored as the page is left, in
        // the saved file; then this exam's own key, and the page looked at once more.
        GradeSchemaPerspective grades = (GradeSchemaPerspective) window.getMainPerspectives().get(1);
        // Three labels with breaks at 6000 and 8000 of 10000 points; passing starts at the second
        // label, so the pass mark this key stores is its first break, 6000.
        List<String> imported = List.of("nicht bestanden", "bestanden", "gut");
        showGrades(grades, () -> enterKey(grades, imported, List.of(6000, 8000)));
        // From here on the file holds the three-label key; the four-label key entered next exists
        // only in this exam's database.
        ActionRunner.runAndWait(window.saveTask);
        showGrades(grades, () -> enterKey(grades, List.of("5", "3", "2", "1"), List.of(5000, 7000, 9000)));
        // Opening and leaving the page once more, with no work, makes the page store the key it
        // holds on leaving before the pass mark is read; 5000 is the first break of this exam's
        // own key.
        showGrades(grades, () -> { });
        assertEquals(5000, AAClauseParams.minPassPoints.get((TextStore) KlausApplication.getDatabase()));

        // The wizard's steps on the saved file, all its settings ticked, then its "Fertig".
        ExamParamsImportDialog dialog = new ExamParamsImportDialog();
        // onShow makes the file step the current step, whose chooser is then set on the event
        // thread, as in the first test.
        SwingUtilities.invokeAndWait(() -> {
            dialog.onShow();
            ((ExamSettingsFileStep) dialog.currentStep).chooser.setFile(new File(dir, "andere.klaus"));
        });
        // Fetch the read task, leave the step, then run the task, as the next button does;
        // dialog.getAction then takes over the file's settings.
        ActionTask read = dialog.currentStep.getAction();
        dialog.currentStep.onLeave();
        ActionRunner.runAndWait(read);
        ActionRunner.runAndWait(dialog.getAction());
        // The import can queue further tasks; draining them first lets the schema and the pass
        // mark be read as stored.
        ExamTestSupport.waitForQueuedTasks();

        assertEquals(imported, KlausApplication.getGradingSchema().getLabels());
        // The grading page shows the imported key and keeps its pass mark.
        showGrades(grades, () -> assertEquals(imported, grades.gradeTable.getLabels()));
        // 6000, the first break of the imported key, has replaced this exam's 5000.
        assertEquals(6000, AAClauseParams.minPassPoints.get((TextStore) KlausApplication.getDatabase()));

        // The Erfassung page after the import: a scan put into its folder is counted on its
        // button once the page's views are refreshed, as the scan import's summary refreshes them.
        RecognizerPage reco = (RecognizerPage) window.getSubordPerspectives().stream()
                .filter(RecognizerPage.class::isInstance).findFirst().orElseThrow();
        // mkdirs returns false if the folder exists, so the assertion also shows that no earlier
        // run left scans here.
        File scans = new File(dir, "scans");
        assertTrue(scans.mkdirs());
        // A blank 100 by 100 binary image. ImageIO.write returns false when no TIFF writer is
        // available, which fails the assertion before the page is checked.
        assertTrue(ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_BINARY), "tiff",
                new File(scans, "scan1.tif")));
        // The input folder is set before refresh3, so the count on the button covers exactly this
        // one file.
        Application.getScanDirectories().setInputDir(scans);
        reco.refresh3();
        // String.valueOf turns a button with null text into the string "null", so such buttons do
        // not throw inside the predicate.
        SwingUtilities.invokeAndWait(() -> assertTrue(find(reco, AbstractButton.class,
                b -> String.valueOf(b.getText()).contains("1 Dateien noch nicht eingelesen")) != null));
    }

    /**
     * Makes three rows differ between the file and the exam and unticks only the minimum digit
     * count in the wizard's table with mouse events. It then checks that the two rows still ticked
     * come from the file while the minimum keeps the exam's value.
     */
    @Test
    void untickedRowIsNotTakenOver() throws Exception {
        // The saved file's digit counts and page break, then other ones in this exam: the rows
        // differ, ticked.
        MinMatrikelDigitsSetting min = new MinMatrikelDigitsSetting();
        MaxMatrikelDigitsSetting max = new MaxMatrikelDigitsSetting();
        PageBreakParam pageBreak = new PageBreakParam();
        // True when the file is written and false afterwards, so only the import can bring back
        // true.
        pageBreak.setValue("true");
        ActionRunner.runAndWait(window.saveTask);
        pageBreak.setValue("false");
        // Read after the save, so it equals what the file holds. Both digit counts must parse as
        // long; a stored maximum of 8, for example, becomes 9 in the exam, and the import has to
        // bring back 8.
        String savedMax = max.getValue();
        String ownMin = String.valueOf(Long.parseLong(min.getValue()) + 1);
        min.setValue(ownMin);
        max.setValue(String.valueOf(Long.parseLong(savedMax) + 1));

        // The file menu's wizard: the file, "Weiter", one click on the minimum's tick, "Fertig".
        ExamParamsImportDialog dialog = new ExamParamsImportDialog();
        // The dialog is run through the ActionRunner; waitUntil polls for it to show, for up to 30
        // seconds, before the chooser is touched.
        ActionRunner.execute(dialog);
        waitUntil(dialog::isShowing);
        SwingUtilities.invokeAndWait(() -> ((ExamSettingsFileStep) dialog.currentStep).chooser.setFile(new File(dir, "andere.klaus")));
        // The next button is found by its text from Messages. Its click runs the file step's read
        // task, and the queued tasks are drained so that the second step's table is filled.
        SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, b -> Messages.getString("generic.wizard.bt.next").equals(b.getText())).doClick());
        ExamTestSupport.waitForQueuedTasks();
        SwingUtilities.invokeAndWait(() -> {
            // The first JTable in the dialog, the settings table of the second step.
            JTable table = find(dialog, JTable.class, t -> true);
            ExamParamsTableModel model = (ExamParamsTableModel) table.getModel();
            // Searches the model rows by storage key. The loop has no bound, so the minimum's row
            // must be in the table.
            int row = 0;
            while (!model.getItem(row).getKey().equals(min.getStorageKey())) {
                row++;
            }
            // A click on the row's tick, as the mouse hands it to the table.
            Rectangle cell = table.getCellRect(table.convertRowIndexToView(row), table.convertColumnIndexToView(0), false);
            // The model row and column 0 are turned into view indices, so the click hits the right
            // cell even if the table is sorted. Pressed, released and clicked follow in that
            // order, as a real click sends them; only the press carries the button-down mask.
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED
                        ? InputEvent.BUTTON1_DOWN_MASK : 0, (int) cell.getCenterX(), (int) cell.getCenterY(), 1, false, MouseEvent.BUTTON1));
            }
            // Finish is clicked in the same event-thread call, so nothing can change the ticks
            // between the click and the finish.
            find(dialog, AbstractButton.class, b -> Messages.getString("generic.bt.finish").equals(b.getText())).doClick();
        });
        // The ticked maximum coming back shows that the wizard's task has written, after which the
        // remaining queued tasks are drained.
        waitUntil(() -> savedMax.equals(max.getValue()));
        ExamTestSupport.waitForQueuedTasks();

        // The wizard's task empties the caches: the values are read back as stored.
        assertEquals(savedMax, max.getValue(), "the ticked row is taken over");
        assertEquals("true", pageBreak.getValue(), "the ticked page break is taken over");
        // The value raised by one stays in place, because its row was unticked.
        assertEquals(ownMin, min.getValue(), "the unticked row is left out");
    }

    /** Opens the grading page, does the user's work on it and leaves it for the start page. */
    private static void showGrades(GradeSchemaPerspective grades, Runnable work) throws Exception {
        // Opening the page queues its loaders, so the work waits for them. Leaving for the default
        // perspective makes the page store its key, and the second wait lets that finish.
        SwingUtilities.invokeAndWait(() -> window.openPerspective(grades, false, null));
        ExamTestSupport.waitForQueuedTasks();
        SwingUtilities.invokeAndWait(work);
        SwingUtilities.invokeAndWait(() -> Application.openDefaultPerspective(false));
        ExamTestSupport.waitForQueuedTasks();
    }

    /** The key as the table's "Neu" enters it, passed from the second grade on. */
    private static void enterKey(GradeSchemaPerspective grades, List<String> labels, List<Integer> breaks) {
        // The labels and breaks are copied into ArrayLists, because List.of lists reject changes.
        // 10000 is the maximum score; 1 and false are passed as they stand. Firing "add" then
        // enters the key.
        grades.gradeTable.setScores(10000, new ArrayList<>(labels), new ArrayList<>(breaks), 1, false);
        grades.gradeTable.fireActionEvent("add");
    }

    /**
     * Polls every 100 ms and gives up silently after 30 seconds; the caller's next assertion then
     * reports the failure.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    /** The first component of the type in the container that passes the check. */
    private static <C extends Component> C find(Container container, Class<C> type, Predicate<C> check) {
        // Depth first, in component order: a matching child wins over its own children, and a
        // child's subtree is searched before its later siblings. The check only runs on components
        // of the type. Null when nothing matches.
        for (Component child : container.getComponents()) {
            C found = type.isInstance(child) && check.test(type.cast(child)) ? type.cast(child)
                    : child instanceof Container ? find((Container) child, type, check) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @AfterAll
    static void closeExam() {
        // close(window) shuts the window and the database but leaves user.home alone, so this
        // class puts the property back itself.
        ExamTestSupport.close(window);
        if (savedHome != null) {
            System.setProperty("user.home", savedHome);
        }
    }
}
