/*
 * Writes the owning dialog's text field contents as the free database parameter names, then saves
 * the database.
 */
package SourceFile;

class ParticipantPreferencesAction extends ActionTask {
	final ParticipantPreferencesDialog owner;

	ParticipantPreferencesAction(ParticipantPreferencesDialog owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		// Parameters are numbered from 1, so field 0 becomes parameter 1 and field 9 becomes
		// parameter 10.
		for (int i = 0; i < owner.nameFields.length; i++) {
			ParticipantForm.setFreeDbParamValue(i + 1, owner.nameFields[i].getText());
		}
		Application.getDatabase().save();
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}

	@Override
	public String getName() {
		return Messages.getString("participantpreferencesdialog.title");
	}
}
