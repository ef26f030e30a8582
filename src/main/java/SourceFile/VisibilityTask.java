package SourceFile;

import de.talvano.common.gui.AbstractDialog;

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
        synchronized (owner.lock)
        {
            dialog = owner.dialog;
        }
        if (dialog != null)
        {
            dialog.setVisible(true);
        }
    }
}
