/*
 * Reacts to the end of an update check by choosing, from the handler's result, what to show the
 * user, and then signals KlausMain that the check is over. Signalling means setting
 * main.updateFinished and calling notifyAll while holding main's monitor, which wakes threads
 * waiting on main. Every branch signals at once except the one that offers the update, where only
 * a cancel or an error of the update dialog does. The restarter that runs after a received update
 * shows a message and does not signal.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.actions.CancelListener;
import de.talvano.zensus.gui.KlausMain;

import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class UpdateCheckListener implements ActionFinishedListener {
    final UpdateHandler updateHandler;
    final KlausMain main;

    public UpdateCheckListener(KlausMain main, UpdateHandler updateHandler) {
        this.main = main;
        this.updateHandler = updateHandler;
    }

    /**
     * Builds the tail of an error message: a newline and the update URL when KlausMain has one,
     * otherwise a fixed text.
     */
    private String getUpdateFailureDetails() {
        String details = main.getUpdateUrl();
        if (details != null) {
            return Messages.getString("main.in.load.from") + "\n" + details;
        } else {
            return "Bitte laden Sie die neue Version aus Ihrem Kundenbereich.";
        }
    }

    @Override
    public void actionFinished() {
        String error = updateHandler.getDescription();
        if (error != null) {
            // A skippable failure during an automatic check asks whether to stop checking on
            // startup and stores the answer; otherwise the failure is only logged.
            if (updateHandler.isSkippable() && !main.isManualUpdateCheck()) {
                boolean disable = GuiFactory.confirm(Messages.getString("main.ti.er.update.not.loaded"),
                        Messages.getString("main.er.update.not.loaded.disable", error));
                Settings.setBoolean("user.no_auto_update_on_startup", disable);
            } else {
                KlausMain.LOG.log(Level.SEVERE, "Could not check for update: " + error);
            }
            main.updateFinished = true;
            synchronized (main) {
                main.notifyAll();
            }
        } else {
            // With no error, a disabled handler leads to one of three outcomes: an error when
            // startAfterUpdate is set, a notice on a Mac, or otherwise the update dialog.
            if (!updateHandler.isEnabled()) {
                if (main.startAfterUpdate) {
                    error = Messages.getString("main.er.update.did.not.work") + getUpdateFailureDetails();
                    SwingHelpers.showErrorDialog(Messages.getString("main.ti.update.did.not.work"), error);
                    main.updateFinished = true;
                    synchronized (main) {
                        main.notifyAll();
                    }

                } else {
                    if (DesktopIntegration.isMac()) {
                        error = Messages.getString("main.er.mac.no.auto.update") + getUpdateFailureDetails();
                        SwingHelpers.showErrorDialog(Messages.getString("main.ti.no.auto.update"), error);
                        main.updateFinished = true;
                        synchronized (main) {
                            main.notifyAll();
                        }
                    } else {
                        // Runs after the update has been received: it informs the user and calls
                        // Application.showMessage(99), without signalling main.
                        ActionFinishedListener restarter = () -> {
                            JOptionPane.showMessageDialog(null,
                                    UpdateMessages.getMessage(),
                                    Messages.getString("main.ti.update.received"),
                                    JOptionPane.INFORMATION_MESSAGE);
                            Application.showMessage(99);
                        };
                        CancelListener cancelLis = cause -> {
                            main.updateFinished = true;
                            synchronized (main) {
                                main.notifyAll();
                            }
                        };
                        ErrorListener errLis = (message, errorCause) -> {
                            main.updateFinished = true;
                            synchronized (main) {
                                main.notifyAll();
                            }
                        };
                        UpdateAvailableDialog2 dialog = new UpdateAvailableDialog2(
                                updateHandler.getDetails(), updateHandler.getWarnings(),
                                restarter, errLis, cancelLis, new JFrame());
                        // Registered in addition to the listeners given to the constructor, and
                        // signals main in the same way.
                        dialog.addActionCanceledListener(cause -> {
                            main.updateFinished = true;
                            synchronized (main) {
                                main.notifyAll();
                            }
                        });
                        ActionRunner.execute(dialog);
                    }
                }
            } else {
                // An enabled handler with no error needs nothing from the user and signals at
                // once.
                main.updateFinished = true;
                synchronized (main) {
                    main.notifyAll();
                }
            }
        }
    }
}
