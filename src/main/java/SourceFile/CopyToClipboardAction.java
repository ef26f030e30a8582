/*
 * Popup menu entry of the character map that copies the selected cell through the dialog's
 * copySelectedCharacter.
 */
package SourceFile;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CopyToClipboardAction extends AbstractAction {

	final CharacterMapDialog dialog;

	CopyToClipboardAction(CharacterMapDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.copySelectedCharacter();
	}
}
