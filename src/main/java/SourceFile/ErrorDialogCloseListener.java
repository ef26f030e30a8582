/*
 * Action listener that, when fired, hands the stored error, message and details to the handler's
 * bug-report dialog and then hides and disposes the given dialog.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class ErrorDialogCloseListener implements ActionListener {

  final ErrorDialogBase  handler;
  final Throwable error;
  final String    message;
  final ActionTask  details;
  final JDialog   dialog;

  ErrorDialogCloseListener(final ErrorDialogBase handler, final Throwable ex, final String msg, final ActionTask details, final JDialog d) {
    this.handler = handler;
    this.error = ex;
    this.message = msg;
    this.details = details;
    this.dialog = d;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    handler.showBugReportDialog(error, message, details);
    dialog.setVisible(false);
    dialog.dispose();
  }

}
