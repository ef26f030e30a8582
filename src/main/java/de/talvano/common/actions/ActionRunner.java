/*
 * Runs tasks on one background thread started when the class loads, and hands dialogs to a pool of
 * dialog runners. The enqueue methods lock the shared queue, drop a task already present (compared
 * by contains), put a new one at the front, start a replacement thread if the worker has died, and
 * then notify the queue's monitor. runAndWait adds a task the same way and then blocks until the
 * task is no longer queued; executeNow runs a task directly on the caller's thread. Result files
 * of a run are checked and, if there are few enough, opened.
 */
package de.talvano.common.actions;

import SourceFile.Callback;
import SourceFile.ActionTask;
import SourceFile.ResultFile;
import SourceFile.ActionExecutor;
import SourceFile.ParameterizedAction;
import SourceFile.DialogRunner;
import SourceFile.DataException;
import SourceFile.Validator;
import SourceFile.DataDialog;

import de.talvano.common.Stuff;
import de.talvano.common.gui.AbstractDialog;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * executes {@link ActionTask}s.
 */
public class ActionRunner {

    @NonNls
    public static final Logger logger = Logger.getLogger(ActionRunner.class.getName());
    /**
     * Read once at class load; checkActionFiles returns at once when this is true, so no file is
     * checked or opened without a display.
     */
    public final static boolean headless;

    static {
        logger.log(Level.FINE, "Debug enabled.");

        headless = GraphicsEnvironment.isHeadless();
    }

    /**
     * Guarded by its own monitor in the enqueue methods and in runAndWait; addFirst means the most
     * recently added task sits at the head.
     */
    public final static LinkedList<ActionTask> actionQueue;
    /**
     * Grows on demand in getDialogRunner and is only touched while the execute methods hold its
     * lock.
     */
    private final static LinkedList<DialogRunner> dialogRunners = new LinkedList<>();
    private static Thread thread;
    /**
     * Counts threads started so far and picks the name: the first is "ActionRunner", the next
     * "ReanimatedActionRunner-1", and so on.
     */
    private static int threadCount = 0;
    public static Callback progressListener;
    public static Color color;

    static {
        actionQueue = new LinkedList<>();
        // The queue is assigned before the worker starts, so it exists by the time the thread
        // runs.
        startThread();
    }

    private static void startThread() {
        String name;

        if (threadCount == 0)
            name = "ActionRunner";
        else
            name = "ReanimatedActionRunner-" + threadCount;

        threadCount++;

        Runnable executor = new ActionExecutor();
        thread = new Thread(executor, name);
        thread.start();
    }

    private static void restartThreadIfDead() {
        // Every caller holds the actionQueue lock here, so two enqueues cannot both see a dead
        // thread and start two replacements.
        if (!thread.isAlive()) {
            logger.log(Level.SEVERE, "Restarting ActionRunner-Thread");
            startThread();
        }
    }

    /**
     * puts an action into the queue to be executed async
     */
    public static void enqueueAction(ActionTask action) {
        if (action == null) return;
        synchronized (actionQueue) {
            if (actionQueue.contains(action)) {
                String actionName = action.getName();
                if (actionName == null)
                    actionName = action.getClass().getName();
                logger.log(Level.SEVERE, "duplicate action " + actionName + "; not executing.");
            } else {
                actionQueue.addFirst(action);
                restartThreadIfDead();
                // notify needs the queue's monitor, which the synchronized block provides; it
                // wakes one thread waiting on the queue.
                actionQueue.notify();
            }
        }
    }

    /**
     * Executes an action using the ActionRunner-Thread.
     * Waits the calling thread until action is finished or failed.
     */
    public static void runAndWait(ActionTask action) {
        if (action == null) return;
        // Holding the action's monitor is required for action.wait below; wait releases it while
        // sleeping.
        synchronized (action) {
            boolean wait = false;
            synchronized (actionQueue) {
                if (actionQueue.contains(action)) {
                    logger.log(Level.SEVERE, "duplicate action " + action.getName() + "; not executing.");
                } else {
                    actionQueue.addFirst(action);
                    restartThreadIfDead();
                    actionQueue.notify();
                }
                // Set even for a duplicate, so the caller then waits for the copy that is already
                // queued to leave the queue.
                wait = true;
            }

            while (wait) {
                try {
                    // The 500 ms timeout makes the loop re-check the queue itself, so a missed
                    // notify only delays the return; an interrupt is logged and the wait goes on.
                    action.wait(500);
                } catch (InterruptedException e) {
                    logger.log(Level.WARNING, "interrupted unexpectedly", e);
                }

                synchronized (actionQueue) {
                    wait = actionQueue.contains(action);
                }
            }
        }
    }

    /**
     * executes a task synchronously. this task might not be in the queue. not to be used on regular basis.
     */
    public static void executeNow(ActionTask action) {
        if (action == null) return;

        // Runs on the calling thread without touching the queue; if checkActionFiles throws after
        // the finished event, the error event is fired as well.
        try {
            action.preExecute();
            action.execute();
            action.fireFinishedEvent();
            List<ResultFile> aFiles = action.getResult().getFiles();
            checkActionFiles(aFiles);
        } catch (DataException e) {
            // A DataException is treated as an expected failure and logged at INFO; any other
            // Throwable is logged at SEVERE, and both fire the error event.
            logger.log(Level.INFO, "controlled failure", e);
            action.fireErrorEvent();
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "programming error in " + action.getName(), e);
            action.fireErrorEvent();
        }
    }

    /**
     * puts an action into the queue, with a value to pass. If the value is null, it won't pass null.
     */
    public static <T> void enqueueWithValue(ParameterizedAction<T> action, T value) {
        if (action == null) return;
        synchronized (actionQueue) {
            if (actionQueue.contains(action)) {
                logger.log(Level.SEVERE, "duplicate action " + action.getName() + "; not executing.");
            } else {
                // The value is applied before the task is queued; with a null value the action
                // keeps whatever value it had before.
                if (value != null) passValue(action, value);
                actionQueue.addFirst(action);
                restartThreadIfDead();
                actionQueue.notify();
            }
        }
    }

    /**
     * Same as {@link #enqueueAction(ActionTask)}: the action runs async in the queue.
     */
    public static void run(ActionTask action) {
        enqueueAction(action);
    }

    /**
     * Same as {@link #showDialogWithValue(DataDialog, Object)}.
     */
    public static <T> void run(DataDialog<T> dialog, T value) {
        showDialogWithValue(dialog, value);
    }

    /**
     * Same as {@link #showDialogWithValue(DataDialog, Object)}.
     */
    public static <T> void runWith(DataDialog<T> dialog, T value) {
        showDialogWithValue(dialog, value);
    }

    /**
     * Same as {@link #showDialogWithValue(DataDialog, Object)}, for the selection of a view.
     */
    public static <T> void runWithSelection(DataDialog<T> dialog, T selection) {
        showDialogWithValue(dialog, selection);
    }

    public static void execute(ActionDialog dialog) {
        synchronized (dialogRunners) {
            // Finding a runner and handing it the dialog happen under one lock on dialogRunners.
            DialogRunner dialogRunner = getDialogRunner();
            dialogRunner.setActionDialog(dialog);
        }
    }

    /**
     * @param value the value pass to the dialog. if null, nothing is done
     */
    public static <T> void showDialogWithValue(DataDialog<T> dialog, T value) {
        if (value != null)
            passValue(dialog, value);
        execute(dialog);
    }

    public static void execute(AbstractDialog dialog) {
        synchronized (dialogRunners) {
            DialogRunner dialogRunner = getDialogRunner();
            dialogRunner.setDialog(dialog);
        }
    }

    /**
     * Returns the first free runner in list order, otherwise creates one and appends it; callers
     * hold the dialogRunners lock, and runners are never removed here.
     */
    private static DialogRunner getDialogRunner() {
        for (DialogRunner dialogRunner : dialogRunners) {
            if (dialogRunner.isFree()) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, "showing dialog using existing Runner " + dialogRunner.getThreadName());

                return dialogRunner;
            }
        }

        DialogRunner dialogRunner = new DialogRunner();

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "showing dialog using new Runner: " + dialogRunner.getThreadName());

        dialogRunners.add(dialogRunner);

        return dialogRunner;
    }

    // this method connects the types
    private static <T> void passValue(Validator<T> dialog, T value) {
        dialog.apply(value);
    }

    public static boolean isQueued(ActionTask action) {
        return actionQueue.contains(action);
    }

    public static void setColor(Color color) {
        ActionRunner.color = color;
    }

    public static void setProgressListener(Callback progressListener) {
        ActionRunner.progressListener = progressListener;
    }

    /**
     * Same as {@link #setProgressListener(Callback)}.
     */
    public static void setProgressListener2(Callback progressListener) {
        setProgressListener(progressListener);
    }

    /**
     * Result files are opened automatically only when their count is at most this; with 2 and
     * three files, names are still checked but none is opened.
     */
    private static int batchLimit = 2;

    public static void setBatchLimit(int limit) {
        // No range check; a value of 0 or less means files are never opened, since an empty list
        // is skipped earlier.
        batchLimit = limit;
    }

    public static void informProgressDisplay() {
        logger.log(Level.FINE, "Informing progress display");
        ActionExecutor.wakeVisibilizers();
    }

    public static void runOnEventThread(Runnable run) {
        try {
            // Blocks until the runnable has finished on the event thread; an interrupt or an
            // exception thrown by the runnable is logged and not rethrown.
            EventQueue.invokeAndWait(run);
        } catch (InterruptedException | InvocationTargetException e) {
            logger.log(Level.SEVERE, "", e);
        }
    }

    public static void checkActionFiles(List<ResultFile> aFiles) {
        if (headless)
            return;

        if (aFiles != null && aFiles.isEmpty() == false) {
            for (ResultFile file : aFiles) {
                // A file whose name on disk differs from its public name is only logged at SEVERE;
                // it is still opened below.
                if (file.getFile().getName().equals(file.getPublicName()) == false) {
                    logger.severe("ActionFile hat abweichenden public name " + file);
                }
            }

            if (aFiles.size() <= batchLimit) {
                // Opens each file by its path through Stuff.openFile, without asking the user.
                aFiles.forEach(f -> Stuff.openFile(f.getFile().getPath()));// shows the files without asking, if there are at most batchLimit
            }
        }
    }
}
