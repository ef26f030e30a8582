/*
 * Dialog base with no action: its task, error and doAction hooks return nothing or do nothing, and
 * cancelling also tells the dialog listener, if one is set, after the base cancel has run.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

public abstract class CancelableDialog extends ActionDialog {

    protected CancelableDialog(String title) {
        super(title);
    }

    @Override
    public void cancel() {
        super.cancel();
        if (getDialogListener() != null) {
            getDialogListener().canceled();
        }
    }

    @Override
    public ActionTask getAction() {
        return null;
    }

    @Override
    public String getName() {
        return getActionText();
    }

    @Override
    public void doAction() {
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

}
