/*
 * Starts the exam program on a new file database for tests, in two ways. One goes through
 * KlausMain's login and waits for the real main frame to become active; the other builds a
 * KlausApplication window directly and runs its start task. Both connect the database in the given
 * folder, create the KLAUS schema and the sample exam, and announce the database before any window
 * exists. Each opener has its own close: close() ends the login variant and restores user.home,
 * while close(window) ends only the window and the database. waitForQueuedTasks syncs callers with
 * the action runner and the event thread.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.db.DatabaseSchema;
import de.talvano.zensus.gui.KlausMain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/**
 * Opens an exam as the exam program does after its start window's "new exam": the file database
 * in a fresh data directory, its schema and sample exam, and the exam window on it, as the task
 * after the login starts it. Questions a test needs are put into the exam's first part before the
 * window opens, as in an exam opened from its file. The window needs a display (Xvfb); there is
 * one per JVM.
 */
final class ExamTestSupport {

    /**
     * Set only by openNewExam(File, Runnable) and restored by close(), so close() must follow that
     * opener: System.setProperty rejects a null value.
     */
    private static String userHome;

    private ExamTestSupport() {
    }

    /**
     * Opens a new exam in the folder, which is also the user's home, through the login of the
     * exam's user (KlausMain's settings with the online portal denied, as KlausMain.runStartup
     * does), and waits for its window to be active and the tasks it queued; the user's stored
     * settings are made first.
     */
    static KlausMain openNewExam(File dir, Runnable preferences) throws Exception {
        userHome = System.getProperty("user.home");
        // Changed before KlausMain is built, so everything from here on sees the test folder as
        // home.
        System.setProperty("user.home", dir.getPath());
        KlausMain main = new KlausMain();
        Initializer.initialize(main.getProgramName(), main.getShortName());
        // The feature is denied before the caller's settings are made and before the database
        // connects.
        Initializer.denyFeature(Feature.ONLINE_PORTAL);
        // The caller's settings are written after initialize and before the login, so the login
        // already finds them.
        preferences.run();
        Messages.setPrefix(SurveyType2.KLAUS.getCode());
        // The order matters: connect, create the schema, make the sample exam with its user, then
        // announce the database; finishLogin looks up that user.
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(dir, "klausdb"));
        DatabaseSchema.createSchema(SurveyType2.KLAUS);
        KlausMain.createSampleExam("Klaus", null, dir);
        Initializer.onDatabaseReady();
        main.finishLogin(User.findByName("Klaus"));
        // Polls every 100 ms until a database exists and the main frame is active; after 60
        // seconds it fails with IllegalStateException.
        long end = System.currentTimeMillis() + 60_000;
        while (!(Application.hasDatabase() && Application.getMainFrame().isActive())) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the exam window did not open");
            }
            Thread.sleep(100);
        }
        // The window's activation queues a refresh of its start page, which fills the score cache
        // on the action runner: the exam is loaded once it and the start's loaders have run.
        SwingUtilities.invokeAndWait(() -> { });
        waitForQueuedTasks();
        return main;
    }

    /**
     * The same login, with no stored settings made.
     */
    static KlausMain openNewExam(File dir) throws Exception {
        return openNewExam(dir, () -> { });
    }

    /** Closes the exam window of {@link #openNewExam(File, Runnable)}, its dialogs and database. */
    static void close() {
        // Every window the JVM knows is disposed, including dialogs a test left open.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
        if (Application.getInstance() != null) {
            Application.hideMainFrame();
        }
        ClearableRegistry.clearAll();
        Initializer.getDbmsConfig().close();
        // Called after the close as well, the same call that follows connect in both openers.
        Initializer.onDatabaseReady();
        System.setProperty("user.home", userHome);
    }

    /**
     * @param dataDir the exam's data directory
     * @param examFile the exam file the window saves to, as for an exam opened from its file; null
     *        for a new, unnamed exam
     * @param questions puts the test's questions into the exam's first part; null for none
     */
    static KlausApplication openNewExam(File dataDir, File examFile, Consumer<QuestionBlock3> questions)
            throws Exception {
        // Leaves user.home to the caller, which sets it itself.
        KlausMain main = new KlausMain();
        Initializer.initialize(main.getProgramName(), main.getShortName());
        Messages.setPrefix(SurveyType2.KLAUS.getCode());
        Initializer.getDbmsConfig().connect(KlausMain.createFileDbConfig(dataDir, "klausdb"));
        DatabaseSchema.createSchema(SurveyType2.KLAUS);
        KlausMain.createSampleExam("Klaus", null, dataDir);
        Initializer.onDatabaseReady();
        // The questions are added and committed before the window is built, so the window finds
        // them in the database. finishChildren runs once, after the consumer has added all of
        // them.
        if (questions != null) {
            // The first child of the sample exam's root block.
            QuestionBlock3 part = KlausApplication.getExamModel().getRootBlock().getChildren().get(0).getBlock();
            questions.accept(part);
            part.finishChildren();
            KlausApplication.getExamModel().commit();
        }
        User user = User.findByName("Klaus");
        KlausApplication window = new KlausApplication(user, dataDir, examFile);
        // Runs the start task and waits for it on the action runner; unlike the login opener,
        // nothing here waits for the frame to become active.
        ActionRunner.runAndWait(new StartProgramTask(main, window, KlausMain.getKlausEvaluation(), user.getRole(), user));
        return window;
    }

    /**
     * Waits until the tasks queued so far have run (the window queues its loaders and saves), and
     * the event thread has handled what they handed to it.
     */
    static void waitForQueuedTasks() throws Exception {
        // The marker is queued behind all earlier tasks and counts the latch down when it runs, so
        // reaching it means those tasks have run.
        CountDownLatch done = new CountDownLatch(1);
        ActionTask marker = new ActionTask() {
            @Override
            public void execute() {
                done.countDown();
            }

            @Override
            public String getName() {
                return "wait";
            }

            @Override
            public DuplexMode progressDialogLevel() {
                // No progress dialog, so the marker shows nothing while it runs.
                return DuplexMode.NONE;
            }
        };
        ActionRunner.enqueueAction(marker);
        // The boolean result of await is dropped: after 60 seconds the caller goes on, even if the
        // queue is stuck.
        done.await(60, TimeUnit.SECONDS);
        // Afterwards the events the tasks posted to the event thread are handled.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The combo box in the container that offers values of the type, as a settings page shows it. */
    static JComboBox<?> findCombo(Container container, Class<?> type) {
        for (Component child : container.getComponents()) {
            // A combo is matched by the class of its first item. getItemAt(0) on an empty combo
            // with the default model gives null, which isInstance rejects, so empty combos are
            // passed over and searched as containers.
            JComboBox<?> found = child instanceof JComboBox && type.isInstance(((JComboBox<?>) child).getItemAt(0))
                    ? (JComboBox<?>) child : child instanceof Container ? findCombo((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Closes the window and the exam's database. */
    static void close(KlausApplication window) {
        // A null window is accepted, for an open that failed; the database is closed only if a
        // configuration exists.
        if (window != null) {
            window.dispose();
        }
        ClearableRegistry.clearAll();
        if (Initializer.hasDbmsConfig()) {
            Initializer.getDbmsConfig().close();
        }
    }
}
