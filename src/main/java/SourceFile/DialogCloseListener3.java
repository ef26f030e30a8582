/*
 * Action listener that hides the given dialog and then disposes it; only the dialog is stored, not
 * the ErrorDialogBase argument.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class DialogCloseListener3 implements ActionListener {
	final JDialog dialog;

	DialogCloseListener3(final ErrorDialogBase outer, final JDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(final ActionEvent event) {
		this.dialog.setVisible(false);
		this.dialog.dispose();
	}
}
