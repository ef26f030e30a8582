/*
 * Task that copies the first and last name typed in a ChangeParticipantNameDialog into the
 * lecturer of the dialog's loaded course and saves that course; the dialog must have loaded a
 * participant first.
 */
package SourceFile;

class ChangeNameAction extends ActionTask
{
	final ChangeParticipantNameDialog dialog;

	ChangeNameAction(ChangeParticipantNameDialog changeParticipantNameDialog)
	{
		this.dialog = changeParticipantNameDialog;
	}

	@Override
	public void execute()
	{
		dialog.participant.getLecturer().setFirstName(dialog.firstNameField.getText());
		dialog.participant.getLecturer().setLastName(dialog.lastNameField.getText());
		dialog.participant.saveChanges();
	}

	@Override
	public String getName()
	{
		return Messages.getString("klausreco.ti.change.participant.name");//$NON-NLS-1$
	}

	@Override
	public DuplexMode progressDialogLevel()
	{
		return DuplexMode.DELAYED;
	}
}
