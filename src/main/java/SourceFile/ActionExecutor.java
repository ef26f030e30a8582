/*
 * Runs queued actions one at a time on a worker loop and shows their progress in a dialog or in a
 * panel supplied by the progress listener. The loop waits on the action queue and takes its last
 * element. It runs preExecute then execute, reports the outcome as a StatusMessage, and removes
 * the action from the queue only when it has finished or failed. Two helper threads share
 * progressDisplay, progressShown and showDeadline with the loop through visibilityLock. One makes
 * the display visible when progressShown is set. The other sets progressShown once a delayed-show
 * deadline has passed.
 */
package SourceFile;

import static de.talvano.common.actions.ActionRunner.actionQueue;
import static de.talvano.common.actions.ActionRunner.color;
import static de.talvano.common.actions.ActionRunner.enqueueAction;
import static de.talvano.common.actions.ActionRunner.headless;
import static de.talvano.common.actions.ActionRunner.logger;
import static de.talvano.common.actions.ActionRunner.progressListener;
import static de.talvano.common.actions.ActionRunner.runOnEventThread;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JDialog;

// CHECKS:DESIGN:OFF

public class ActionExecutor implements Runnable {

    /**
     * Static, so every executor and both helper threads synchronize on the same monitor. Each
     * change to showDeadline or progressShown is followed by notifyAll on it so that waiting
     * threads re-check their conditions.
     */
    private static final Object visibilityLock = new Object();
    /**
     * The dialog or panel for the running action, or null when none exists. hideProgress clears
     * it, and it stays null for a real shutdown action.
     */
    private Attachable progressDisplay;
    /**
     * Set to request that the display be shown; the dialog visibilizer resets it to false after
     * each show.
     */
    private boolean progressShown = false;
    /**
     * Absolute time in milliseconds at which a delayed display should appear, or -1 when no
     * delayed show is pending.
     */
    private long showDeadline = -1;

    /**
     * Lets other code wake both helper threads so they re-check their wait conditions.
     */
    public static void wakeVisibilizers() {
        synchronized (visibilityLock) {
            visibilityLock.notifyAll();
        }
    }

    @Override
    // CHECKS:DESIGN:ON
    public void run() {     // NOSONAR
        // The helper threads are started only when there is a GUI; in headless mode no progress is
        // ever displayed.
        if (!headless) {
            startVisibilizers();
        }

        ActionTask currentAction;
        progressShown = false;

        while (true) {
            StatusMessage result = null;

            synchronized (actionQueue) {
                // The loop re-checks emptiness after each wakeup, so spurious or early
                // notifications do not matter. An interrupt is logged and waiting continues.
                while (actionQueue.isEmpty()) {
                    try {
                        actionQueue.wait();
                    } catch (InterruptedException ex) {
                        logger.log(Level.WARNING, "interrupted unexpectedly", ex);
                    }
                }
                // The action is read but not removed, so it stays queued while it runs. Each
                // outcome branch below removes it under the same lock.
                currentAction = actionQueue.getLast();
            }

            if (currentAction != null) {
                String actionName = null;
                if (logger.isLoggable(Level.FINE)) {
                    actionName = currentAction.getName();
                    if (Stuff.isNullOrBlank(actionName, true)) {
                        actionName = currentAction.getClass().getName();
                    }
                    logger.log(Level.FINE, "---------- Now executing " + actionName);
                }
                final long startTime = System.currentTimeMillis();

                if (!headless) {
                    // Clears the previous action's display and any pending deadline before a new
                    // display is created for this action.
                    hideProgress();
                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "Entering VISIBILIZER_LOCK 1");
                    // CHECKS:TEXT:ON
                    synchronized (visibilityLock) {
                        // CHECKS:TEXT:OFF
                        logger.log(Level.FINER, "Entered VISIBILIZER_LOCK 1");
                        // CHECKS:TEXT:ON
                        boolean dialogShown = false;

                        final List<JDialog> dialogs = new ArrayList<>();

                        // Visible dialogs are collected only when a progress listener exists, and
                        // they are handed to the ProgressDialog. Without a listener a dialog is
                        // used regardless.
                        if (progressListener != null) {
                            // see if there is a visible dialog:
                            for (final Window window : JDialog.getWindows()) {
                                if (window instanceof JDialog) {
                                    final JDialog dialog = (JDialog) window;
                                    if (dialog.isVisible()) {
                                        dialogs.add(dialog);
                                        dialogShown = true;
                                    }
                                }
                            }
                        }

                        // A modal-style ProgressDialog is used when another dialog is already
                        // visible or when no panel host exists. Otherwise the progress panel is
                        // embedded through the listener.
                        if (dialogShown || progressListener == null) {
                            // A real shutdown action gets no dialog, so progressDisplay stays
                            // null, as hideProgress left it.
                            if (!currentAction.isRealShutdownAction()) {
                                final ProgressDialog pd = new ProgressDialog(currentAction, dialogs);
                                progressDisplay = pd;
                                runOnEventThread(() -> pd.setBarColor(color));
                            }
                        } else {
                            final ProgressPanel pp = new ProgressPanel(currentAction);
                            progressDisplay = pp;
                            runOnEventThread(() -> {
                                progressListener.showProgressPanel(pp);
                                pp.setVisible(true);
                                pp.setForegroundColor(color);
                            });
                        }
                    }
                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "Left VISIBILIZER_LOCK 1");
                    // CHECKS:TEXT:ON
                }

                // NONE shows nothing. DELAYED disables the display and arms a deadline. Any other
                // level requests immediate showing by setting progressShown.
                final DuplexMode pl = currentAction.progressDialogLevel();
                if (!headless && pl != DuplexMode.NONE) {
                    if (pl == DuplexMode.DELAYED) {
                        if (progressDisplay != null) {
                            final Attachable displayer = progressDisplay;
                            runOnEventThread(() -> displayer.setEnabledFlag(false));
                        }
                        // For example, an action started at t=10000 gets showDeadline 13000. If it
                        // finishes earlier, hideProgress resets the deadline to -1 and nothing is
                        // shown.
                        showDeadline = System.currentTimeMillis() + 3000;
                    } else {
                        showDeadline = -1;
                        progressShown = true;
                    }
                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "Entering VISIBILIZER_LOCK 3");
                    // CHECKS:TEXT:ON
                    synchronized (visibilityLock) {
                        // CHECKS:TEXT:OFF
                        logger.log(Level.FINER, "Entered VISIBILIZER_LOCK 3");
                        // CHECKS:TEXT:ON
                        visibilityLock.notifyAll();
                    }
                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "Left VISIBILIZER_LOCK 3");
                    // CHECKS:TEXT:ON
                }
                // preExecute always runs before execute. Any exception from either skips the
                // success path and lands in one of the handlers below.
                try {
                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "calling action.preExecute()");
                    // CHECKS:TEXT:ON
                    currentAction.preExecute();
                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "calling action.execute()");
                    // CHECKS:TEXT:ON
                    currentAction.execute();
                    currentAction.setExecutionTime(startTime);
                    // actionName is only filled in when FINE is loggable, and this line logs at
                    // FINE, so a null name is never printed.
                    logger.log(Level.FINE,
                            actionName + ": execution time: " + currentAction.getLastExecutionTime() + "ms");

                    if (progressDisplay != null) {
                        // The field is copied to a local because the event-thread lambda runs
                        // later, after hideProgress may already have nulled it.
                        final Attachable displayer = progressDisplay;
                        runOnEventThread(() -> {
                            // CHECKS:TEXT:OFF
                            logger.log(Level.FINER, "Progressing to done");
                            // CHECKS:TEXT:ON
                            displayer.attach(ProgressMessage.done());
                            // CHECKS:TEXT:OFF
                            logger.log(Level.FINER, "Progressed to done");
                            // CHECKS:TEXT:ON
                        });
                    }

                    hideProgress();

                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "calling action.fireFinishedEvent()");
                    // CHECKS:TEXT:ON
                    currentAction.fireFinishedEvent();
                    // The follow-up action from the result is enqueued after the finished event
                    // has fired.
                    enqueueAction(currentAction.getResult().getFollowUpAction());
                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "called action.fireFinishedEvent()");
                    // CHECKS:TEXT:ON

                    result = new StatusMessage(currentAction.succeededMessage());

                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "Entering actionsTodo lock");
                    // CHECKS:TEXT:ON
                    synchronized (actionQueue) {
                        // CHECKS:TEXT:OFF
                        logger.log(Level.FINER, "Entered actionsTodo lock");
                        // CHECKS:TEXT:ON
                        actionQueue.remove(currentAction);
                    }

                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "Finished execute block");
                    // CHECKS:TEXT:ON
                } catch (AbortException e) {
                    // A user abort yields an INFO message rather than an error, and listeners get
                    // a cancel event instead of an error event.
                    logger.log(Level.FINE, "user canceled");
                    result = new StatusMessage(MessageKind.INFO, e.getMessage());
                    synchronized (actionQueue) {
                        actionQueue.remove(currentAction);
                    }

                    if (progressDisplay != null) {
                        final Attachable displayer = progressDisplay;
                        runOnEventThread(() -> displayer.attach(ProgressMessage.aborted("")));
                    }
                    hideProgress();
                    currentAction.fireCancelEvent(e.getMessage());
                } catch (DetailedException e) {
                    // The exception's full message goes to the error event, and an ErrorPopupTask
                    // is queued so that the popup runs as its own action.
                    logger.log(Level.FINE, "controlled failure with popup", e);
                    result = new StatusMessage(MessageKind.ERROR, e.getMessage());
                    synchronized (actionQueue) {
                        actionQueue.remove(currentAction);
                    }

                    if (progressDisplay != null) {
                        final Attachable displayer = progressDisplay;
                        runOnEventThread(() -> displayer.attach(ProgressMessage.aborted("")));
                    }
                    hideProgress();
                    currentAction.fireErrorEvent(e.getFullMessage(), e);
                    enqueueAction(new ErrorPopupTask(e));
                } catch (ImportException e) {
                    logger.log(Level.FINE, "controlled failure", e);
                    // When a cause is present it is attached to the status message; otherwise only
                    // the message text is reported.
                    final Throwable cause = e.getCause();
                    if (cause == null) {
                        result = new StatusMessage(MessageKind.ERROR, e.getMessage());
                    } else {
                        result = new StatusMessage(e.getMessage(), cause);
                    }
                    synchronized (actionQueue) {
                        actionQueue.remove(currentAction);
                    }

                    if (progressDisplay != null) {
                        final Attachable displayer = progressDisplay;
                        runOnEventThread(() -> displayer.attach(ProgressMessage.aborted("")));
                    }
                    hideProgress();
                    currentAction.fireErrorEvent(e.getMessage(), e);
                } catch (Throwable e) {

                    // Any other throwable, including Errors, is caught here so the worker loop
                    // keeps running.
                    String alertText = Messages.getString("actionrunner.wt.internal.error");
                    boolean sqlError = false;

                    final Throwable t = e.getCause();
                    if (t instanceof SQLException) {
                        final SQLException ex = (SQLException) t;
                        final String state = ex.getSQLState();
                        // SQLState class "08" denotes connection exceptions in the SQL standard.
                        // Only then is the SQL alert text used and the error logged as an SQL
                        // exception.
                        if (state != null && state.startsWith("08")) {
                            sqlError = true;
                            alertText = Messages.getString("actionrunner.wt.sql.error");
                        }
                    }

                    if (sqlError) {
                        logger.log(Level.SEVERE, "SQL exception in " + currentAction.getName(), e);
                    } else {
                        logger.log(Level.SEVERE, "programming error in " + currentAction.getName(), e);
                    }

                    result = new StatusMessage(MessageKind.ERROR, currentAction.failedMessage());
                    synchronized (actionQueue) {
                        actionQueue.remove(currentAction);
                    }

                    if (progressDisplay != null) {
                        final Attachable displayer = progressDisplay;
                        runOnEventThread(() -> displayer.attach(ProgressMessage.aborted("")));
                    }
                    hideProgress();

                    // Failures while reporting are logged and swallowed so that the error event
                    // below still fires.
                    try {
                        ErrorReporter.report(alertText, e, sqlError, currentAction, ActionRunner.class);
                    } catch (Throwable th) {
                        logger.log(Level.SEVERE, "While logging error", th);
                    }

                    currentAction.fireErrorEvent();
                }
            }

            if (result != null) {
                // result stays null only when currentAction was null.
                MessageBus.dispatch(result);
            }

            if (currentAction != null) {
                // notifyAll requires holding the action's monitor; it wakes any thread waiting on
                // the action object for it to finish.
                synchronized (currentAction) {
                    logger.log(Level.FINE, "Calling action.notifyAll()");
                    currentAction.notifyAll();
                }
                if (logger.isLoggable(Level.FINE)) {
                    String actionName = currentAction.getName();
                    if (Stuff.isNullOrBlank(actionName, true)) {
                        actionName = currentAction.getClass().getName();
                    }
                    logger.log(Level.FINE, "---------- Finished executing " + actionName);
                }
            }
        } // end while()
    }

    /**
     * Hides the current progress display and wakes the visibilizer threads.
     */
    private void hideProgress() {
        // Headless mode never creates a display, so there is nothing to hide or notify.
        if (headless) {
            return;
        }
        // CHECKS:TEXT:OFF
        logger.log(Level.FINER, "Entering VISIBILIZER_LOCK 3.5");
        // CHECKS:TEXT:ON
        synchronized (visibilityLock) {
            // CHECKS:TEXT:OFF
            logger.log(Level.FINER, "Entered VISIBILIZER_LOCK 3.5");
            // CHECKS:TEXT:ON
            if (progressDisplay != null) {
                // The display is captured before the field is cleared, so the deferred hide acts
                // on this display and not on a later one.
                final Attachable displayer = progressDisplay;
                runOnEventThread(() -> {
                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "Hiding progressDisplayer");
                    // CHECKS:TEXT:ON
                    displayer.setVisible(false);
                });
                progressDisplay = null;
            }
            // Resetting the deadline cancels any pending delayed show. The notifyAll sends the bar
            // visibilizer back to an untimed wait.
            showDeadline = -1;
            visibilityLock.notifyAll();
        }
        // CHECKS:TEXT:OFF
        logger.log(Level.FINER, "Left VISIBILIZER_LOCK 3.5");
        // CHECKS:TEXT:ON
        if (progressListener != null) {
            // The listener's panel is hidden whether or not a display existed.
            runOnEventThread(() -> {
                progressListener.hideProgressPanel();
            });
        }
    }

    private void startVisibilizers() {
        // The dialog visibilizer sleeps until progressShown is true. It then enables and shows the
        // current display on the event thread, clears the flags and notifies.
        new Thread(() -> {
            while (true) {
                // CHECKS:TEXT:OFF
                logger.log(Level.FINER, "Entering VISIBILIZER_LOCK 4");
                // CHECKS:TEXT:ON
                synchronized (visibilityLock) {
                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "Entered VISIBILIZER_LOCK 4");
                    // CHECKS:TEXT:ON
                    while (!progressShown) {  // NOSONAR
                        try {
                            // CHECKS:TEXT:OFF
                            logger.log(Level.FINER, "Waiting on VISIBILIZER_LOCK 4");
                            // CHECKS:TEXT:ON
                            visibilityLock.wait();
                            // CHECKS:TEXT:OFF
                            logger.log(Level.FINER, "Notified at VISIBILIZER_LOCK 4");
                            // CHECKS:TEXT:ON
                        } catch (InterruptedException ex) {
                            logger.log(Level.WARNING, "interrupted unexpectedly", ex);
                        }
                    }
                }
                // progressDisplay is read after leaving the lock, so it may already be null if
                // hideProgress ran in between; the null check covers that.
                final Attachable pd = progressDisplay;
                if (pd != null) {
                    runOnEventThread(() -> {
                        pd.setEnabledFlag(true);
                        // CHECKS:TEXT:OFF
                        logger.log(Level.FINER, "Showing progressDisplayer");
                        // CHECKS:TEXT:ON
                        pd.setVisible(true);
                        // CHECKS:TEXT:OFF
                        logger.log(Level.FINER, "Hiding progressDisplayer");
                        // CHECKS:TEXT:ON
                    });
                }
                // CHECKS:TEXT:OFF
                logger.log(Level.FINER, "Left VISIBILIZER_LOCK 4");
                // CHECKS:TEXT:ON
                showDeadline = -1;
                // Clearing progressShown makes the next loop iteration wait again until the next
                // show request.
                progressShown = false;
                // CHECKS:TEXT:OFF
                logger.log(Level.FINER, "Entering VISIBILIZER_LOCK 5");
                // CHECKS:TEXT:ON
                synchronized (visibilityLock) {
                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "Entered VISIBILIZER_LOCK 5");
                    // CHECKS:TEXT:ON
                    visibilityLock.notifyAll();
                }
                // CHECKS:TEXT:OFF
                logger.log(Level.FINER, "Left VISIBILIZER_LOCK 5");
                // CHECKS:TEXT:ON
            }
        }, "ProgressDialogVisibilizer").start();

        // The bar visibilizer waits while showDeadline is -1 or lies in the future. When the
        // deadline passes, it sets progressShown, which wakes the dialog visibilizer through the
        // notifyAll.
        new Thread(() -> {
            while (true) {
                // CHECKS:TEXT:OFF
                logger.log(Level.FINER, "Entering VISIBILIZER_LOCK 6");
                // CHECKS:TEXT:ON
                synchronized (visibilityLock) {
                    // CHECKS:TEXT:OFF
                    logger.log(Level.FINER, "Entered VISIBILIZER_LOCK 6");
                    // CHECKS:TEXT:ON
                    // wait until a set deadline has passed
                    while (!(showDeadline - System.currentTimeMillis() <= 0 && showDeadline != -1)) {
                        // The loop exits only when showDeadline is not -1 and now is at or past
                        // it. For example, with a deadline of 13000 at t=10000 it waits 3000 ms,
                        // re-checks and exits.
                        try {
                            // CHECKS:TEXT:OFF
                            logger.log(Level.FINER, "Waiting on VISIBILIZER_LOCK 6");
                            // CHECKS:TEXT:ON
                            if (showDeadline == -1) {
                                visibilityLock.wait();
                            } else {
                                long waitTime = showDeadline - System.currentTimeMillis();
                                // The guard is needed because wait(0) would block until notified
                                // and a negative timeout throws IllegalArgumentException; a passed
                                // deadline simply re-checks the loop condition.
                                if (waitTime > 0) {
                                    visibilityLock.wait(waitTime);
                                }
                            }
                            // CHECKS:TEXT:OFF
                            logger.log(Level.FINER, "Notified at VISIBILIZER_LOCK 6");
                            // CHECKS:TEXT:ON
                        } catch (InterruptedException ex) {
                            logger.log(Level.WARNING, "interrupted unexpectedly", ex);
                        }
                    }

                    // Only a display left disabled by the DELAYED path is re-enabled here. It is
                    // given a generic running message at 50 percent.
                    progressShown = true;
                    if (progressDisplay != null && !progressDisplay.isEnabledFlag()) {
                        final Attachable displayer = progressDisplay;
                        runOnEventThread(() -> {
                            displayer.setEnabledFlag(true);
                            displayer.attach(ProgressMessage.of(50, Messages.getString("actionrunner.in.generic.running")));
                        });
                    }
                    showDeadline = -1;
                    visibilityLock.notifyAll();
                }
                // CHECKS:TEXT:OFF
                logger.log(Level.FINER, "Left VISIBILIZER_LOCK 6");
                // CHECKS:TEXT:ON
            }
        }, "ProgressBarVisibilizer").start();
    }
}
