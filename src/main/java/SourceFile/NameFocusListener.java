/*
 * Switches the group key field between a derived look (grey italic, following the name) and a
 * custom look (black plain) when it gains or loses focus, and updates the owner's nameAutoSync and
 * nameEdited flags that NameSyncListener reads.
 */
package SourceFile;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NameFocusListener extends FocusAdapter {

	final IndicatorPanel owner;

	NameFocusListener(IndicatorPanel indicatorPanel) {
		owner = indicatorPanel;
	}

	@Override
	public void focusGained(FocusEvent e) {
		if (owner.groupKeyField.isEditable()) {
			owner.groupKeyField.setFont(UiConstants.PLAIN_FONT_12);
			owner.groupKeyField.setForeground(Color.BLACK);
			if (owner.nameAutoSync)
				owner.groupKeyField.setText("");
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (owner.groupKeyField.isEditable()) {
			String keyInput = owner.groupKeyField.getText().trim();
			String derived = IndicatorGroup.sanitizeKey(owner.nameField.getText());
			boolean unchanged = owner.nameAutoSync && Messages.equalsCollated(derived, keyInput);
			if (!unchanged && !keyInput.isEmpty()) {
				owner.nameEdited = true;
				return;
			}
			if (keyInput.isEmpty()) {
				owner.nameAutoSync = true;
				owner.groupKeyField.setText(derived);
			}
			owner.groupKeyField.setFont(UiConstants.ITALIC_FONT);
			owner.groupKeyField.setForeground(Color.GRAY);
			owner.nameEdited = false;
		}
	}
}
