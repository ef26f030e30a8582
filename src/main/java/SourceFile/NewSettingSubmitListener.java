/*
 * Runs when the new-setting dialog is submitted. It creates the setting, adds it to the list
 * model, selects it and posts a status message. A null result changes nothing.
 */
package SourceFile;

class NewSettingSubmitListener implements SubmitListener3 {
	final PaperSettingListController owner;

	NewSettingSubmitListener(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public void submitted() {
		PaperSettings2 created = owner.newDialog.createSetting();
		if (created != null) {
			owner.model.addSetting(created);
			owner.selectSetting(created);
			MessageBus.dispatch(new StatusMessage("Neue Papierfragebogeneinstellung " + created
					+ " angelegt."));
		}
	}
}
