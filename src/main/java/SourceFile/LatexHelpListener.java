/*
 * Opens a fixed LaTeX help address, the same text shown as the menu item's tooltip, when chosen.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LatexHelpListener implements ActionListener {
	LatexHelpListener(MathMlDialog d) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Stuff.openUrl("http://mathhelp.example/latex");
	}
}
