/*
 * Read-only dialog that shows the given update log text; it has no task, reports no input errors
 * and does nothing on confirm.
 */
package SourceFile;

import de.talvano.common.gui.dialogs.ActionDialog;

import javax.swing.JComponent;
import javax.swing.JTextArea;

import org.jetbrains.annotations.Nullable;

class UpdateLogDialog extends ActionDialog {
    final UpdateStatusPanel owner;
    String logText;

    public UpdateLogDialog(UpdateStatusPanel owner, String logText) {
        super("Logs der vergangenen Updates");
        this.owner = owner;
        this.logText = logText;
    }

    @Override
    @Nullable
    public String getErrorMessage() {
        return null;
    }

    @Override
    public ActionTask getAction() {
        return null;
    }

    @Override
    public String getName() {
        return "Logs ansehen";
    }

    @Override
    public void doAction() {

    }

    @Override
    public String getActionText() {
        return "Logs der vergangenen Updates";
    }

    @Override
    public JComponent createContent() {
        // Builds a fresh text area from the stored log text each time the content is created.
        return new JTextArea(logText);
    }
}
