/*
 * Starts an upload when the panel's button fires: saves settings, copies the panel's options into
 * a new UploadAction, queues it, and opens BindingCheckDialog for the same action once it
 * finishes.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UploadActionListener implements ActionListener {
	final UploadTilePanel owner;

	UploadActionListener(UploadTilePanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent action) {
		UploadAction upAction = new UploadAction();
		owner.saveSettings();
		// Settings are already saved at this point; a missing stapel course ends here after its
		// error dialog.
		if (!owner.applyStapelEvent(upAction)) {
			return;
		}

		upAction.setSingleLevel(true);
		upAction.setOverwriteEnabled(owner.pseudonymCheckBox != null && owner.pseudonymCheckBox.isSelected());
		upAction.setMapped(owner.filterCheckBox != null && owner.filterCheckBox.isSelected());
		upAction.setMappingConfig(owner.emptyHandlingCombo.getSelectedValue());

		upAction.setDelay(((ImageSizeLimit) owner.compressionCombo.getSelectedItem()).getBytes());
		upAction.setErrorListener((message, why) -> {
			// Errors whose cause is exactly DetailedException are not shown; its subclasses still
			// are.
			if (why == null || !why.getClass().equals(DetailedException.class))
				GuiFactory.showErrorDialog(message);
		});
		upAction.setFinishedListener(() -> ActionRunner.showDialogWithValue(new BindingCheckDialog(owner), upAction));
		ActionRunner.enqueueAction(upAction);
	}
}
