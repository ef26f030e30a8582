/*
 * Opens the LaTeX help address that MathMlDialog reads from the message bundle when this menu item
 * is chosen.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GermanLatexHelpListener implements ActionListener {
	GermanLatexHelpListener(MathMlDialog d) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Stuff.openUrl(MathMlDialog.LATEX_HELP_URL);
	}
}
