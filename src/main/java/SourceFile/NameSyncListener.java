/*
 * Copies the sanitized name into the group key field after every name edit, but only while
 * auto-sync is on, the key is unedited and the owner accepts changes, so loading with changes
 * disabled keeps the loaded key.
 */
package SourceFile;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class NameSyncListener implements DocumentListener {

	final IndicatorPanel owner;

	NameSyncListener(IndicatorPanel indicatorPanel) {
		owner = indicatorPanel;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		if (owner.nameAutoSync && !owner.nameEdited && owner.changesEnabled)
			owner.groupKeyField.setText(IndicatorGroup.sanitizeKey(owner.nameField.getText()));
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		if (owner.nameAutoSync && !owner.nameEdited && owner.changesEnabled)
			owner.groupKeyField.setText(IndicatorGroup.sanitizeKey(owner.nameField.getText()));
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		if (owner.nameAutoSync && !owner.nameEdited && owner.changesEnabled)
			owner.groupKeyField.setText(IndicatorGroup.sanitizeKey(owner.nameField.getText()));
	}
}
