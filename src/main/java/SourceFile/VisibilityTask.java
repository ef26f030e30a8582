/*
 * Runnable that reads the owner's pending dialog while holding the owner's lock, then shows it
 * after releasing the lock, so the lock is not held while a modal dialog blocks in setVisible.
 */
package SourceFile;

import de.talvano.common.gui.AbstractDialog;
import de.talvano.common.gui.dialogs.ActionDialog;

/**
 * Shows the dialog pending in a {@link DialogRunner}; run on the event thread by the runner's
 * thread, and returns when the modal dialog is closed.
 */
class VisibilityTask implements Runnable
{
    private final DialogRunner owner;

    VisibilityTask(DialogRunner owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        AbstractDialog dialog;
        // Reading under the lock gives a consistent view of the field the runner's thread writes.
        synchronized (owner.lock)
        {
            dialog = owner.dialog;
        }
        // With no pending dialog nothing is shown.
        if (dialog != null)
        {
            dialog.setVisible(true);
            // An action dialog without content (an ActionWrapper) opens no window and asks for
            // nothing, so its input is taken at once, unless it took it itself (ConfirmDialog).
            if (dialog instanceof ActionDialog && dialog.getContentPane().getComponentCount() == 0
                    && !((ActionDialog) dialog).isAccepted())
            {
                ((ActionDialog) dialog).onShow();
                ((ActionDialog) dialog).validateInput();
            }
        }
    }
}
