/*
 * Focus listener for the rename field of ResolveSyncConflictsDialog: gaining focus selects the
 * rename option and prepares the field for typing, and losing focus with empty text restores the
 * default name.
 */
package SourceFile;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class NameFieldFocusListener2 implements FocusListener {
	final ResolveSyncConflictsDialog owner;

	NameFieldFocusListener2(ResolveSyncConflictsDialog resolveFragestellerConflictsDialog) {
		this.owner = resolveFragestellerConflictsDialog;
	}
	@Override
	public void focusGained(FocusEvent e) {
		// Turned off while the field is changed here, so the owner's property listener does not
		// validate these programmatic changes.
		owner.suppressUpdates = false;
		owner.choiceGroup.setSelected(owner.renameRadio.getModel(), true);
		owner.nameField.setFont(UiConstants.BODY_FONT);
		owner.nameField.selectAll();
		owner.suppressUpdates = true;
	}
	@Override
	public void focusLost(FocusEvent e) {
		if (owner.nameField.getText() == null || owner.nameField.getText().isEmpty()) {
			owner.resetNameField();
		}
	}


}
