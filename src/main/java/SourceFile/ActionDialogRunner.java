/*
 * Runs on the runner's thread and uses owner.lock as the monitor. A producer sets owner.dialog,
 * and optionally owner.actionDialog, then notifies. This loop wakes, shows the dialog through
 * invokeAndWait and clears both fields in finally, so the next dialog can be handed over. Only
 * action dialogs go through runAction; other dialogs are only shown. An interrupt, whether during
 * the wait or during invokeAndWait, ends the loop.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

/**
 * The loop of a {@link DialogRunner}'s thread: waits until a dialog is handed to the runner, shows
 * it on the event thread with the runner's visibility task and waits until it is closed. An action
 * dialog confirmed with OK then puts its action into the action queue; a dialog closed otherwise
 * reports the cancel. Afterwards the runner is free for the next dialog.
 */
class ActionDialogRunner implements Runnable
{
    private final DialogRunner owner;
    private final VisibilityTask visibilityTask;

    ActionDialogRunner(DialogRunner owner, VisibilityTask visibilityTask)
    {
        this.owner = owner;
        this.visibilityTask = visibilityTask;
    }

    @Override
    public void run()
    {
        while (true)
        {
            ActionDialog actionDialog;
            synchronized (owner.lock)
            {
                // The loop guards against spurious wakeups; only a non-null dialog lets the thread
                // go on.
                while (owner.dialog == null)
                {
                    try
                    {
                        owner.lock.wait();
                    }
                    catch (InterruptedException e)
                    {
                        // an interrupted runner thread ends
                        return;
                    }
                }
                // Read under the lock so the action dialog belongs to the same hand-over as the
                // dialog.
                actionDialog = owner.actionDialog;
            }
            try
            {
                // The dialogs are modal, so this returns when the dialog is closed.
                EventQueue.invokeAndWait(visibilityTask);
                if (actionDialog != null)
                {
                    runAction(actionDialog);
                }
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is restored before the thread leaves.
                Thread.currentThread().interrupt();
                return;
            }
            catch (InvocationTargetException e)
            {
                // A failure inside the visibility task is only logged, and the loop goes on to
                // wait for the next dialog.
                DialogRunner.log.log(Level.SEVERE, "Could not show dialog", e.getCause());
            }
            finally
            {
                // Also runs after an error or an interrupt, so a failed dialog never leaves the
                // runner looking busy.
                synchronized (owner.lock)
                {
                    owner.dialog = null;
                    owner.actionDialog = null;
                }
            }
        }
    }

    /**
     * isAccepted holds once the input of the dialog was accepted with OK.
     */
    private void runAction(ActionDialog dialog)
    {
        if (!dialog.isAccepted())
        {
            dialog.notifyActionCanceled(dialog.getDisplayName());
            return;
        }
        ActionTask action = dialog.getAction();
        if (action == null)
        {
            return;
        }
        // The dialog is told of the action's end next to the action's own listeners.
        action.setActionDia(dialog);
        ActionRunner.enqueueAction(action);
    }
}
