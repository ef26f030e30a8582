/*
 * Task queued by BaseCreateDialog.validateInput that runs the owner's create. Unless the result is
 * the ALREADY_HANDLED marker, it then resets the model's components, calls afterSave, scrolls to
 * the top and focuses the model's focus component. An ImportException from create is shown as an
 * error dialog and skips all of that.
 */
package SourceFile;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class CreateDialogTask extends ActionTask {
    final BaseCreateDialog owner;

    CreateDialogTask(BaseCreateDialog aRunner) {
        owner = aRunner;
    }

    @Override
    public void execute() {
        try {
            final String result = owner.create(this);
            if (result != "ALREADY_HANDLED") {
                owner.model.initComponents();
                owner.afterSave();
                owner.scrollPane.getViewport().setViewPosition(new Point(0, 0));
                final JComponent focusComponent = owner.model.getFocusComponent();
                if (focusComponent != null) {
                    focusComponent.requestFocusInWindow();
                }
                // Dialogs that close get the last-created note, posted later on the Swing event
                // thread through invokeLater.
                if (!owner.isKeepOpen())
                    SwingUtilities.invokeLater(() -> owner.showMessage("Zuletzt angelegt: " + result));
            }
        } catch (ImportException e) {
            GuiFactory.showErrorDialog(e.getMessage());
        }
    }

    @Override
    public String getName() {
        return owner.getTitle();
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return owner.getProgressDialogLevel();
    }
}
