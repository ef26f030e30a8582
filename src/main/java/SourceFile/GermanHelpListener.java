/*
 * Opens the MathML help address that MathMlDialog reads from the message bundle when this menu
 * item is chosen.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GermanHelpListener implements ActionListener {
	GermanHelpListener(MathMlDialog d) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Stuff.openUrl(MathMlDialog.MATHML_HELP_URL);
	}
}
