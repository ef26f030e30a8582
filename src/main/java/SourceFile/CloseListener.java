/*
 * Closes the preview dialog through its cancel method when the close button fires.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseListener implements ActionListener {
	final MathMlDialog dialog;

	CloseListener(MathMlDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.cancel();
	}
}
