/*
 * Handles double-clicks on the character grid. The first char of the clicked cell is typed into
 * the focused text component by posting a KEY_TYPED event to it. When no text component has focus,
 * the selected cell is copied to the clipboard instead.
 */
package SourceFile;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

class CharacterMapMouseListener extends MouseAdapter {

	final CharacterMapDialog dialog;

	CharacterMapMouseListener(CharacterMapDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only double clicks act here; a null or empty cell is ignored.
		if (e.getClickCount() == 2) {
			Object value = dialog.table.getValueAt(dialog.table.getSelectedRow(), dialog.table.getSelectedColumn());

			if (value == null || value.toString().isEmpty()) {
				return;
			}

			char key = value.toString().charAt(0);

			Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

			if (c instanceof JTextComponent) {
				// insert character at cursor position
				Toolkit.getDefaultToolkit().getSystemEventQueue()
						.postEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key));
			} else {
				// transfer character to clipboard
				dialog.copySelectedCharacter();
			}
		}
	}
}
