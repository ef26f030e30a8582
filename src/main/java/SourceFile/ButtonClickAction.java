/*
 * Binds a key to a button through Swing's action map, simulating a click with doClick only while
 * that button is enabled.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

class ButtonClickAction extends AbstractAction {
	final JButton button;

	final VerifyView owner;
	
	ButtonClickAction(VerifyView owner, JButton button) {
		this.owner = owner;
		this.button = button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (button.isEnabled()) {
			button.doClick();
		}
	}

}
