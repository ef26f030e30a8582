/*
 * Push-reminder dialog whose task goes to the whole project database rather than to a selection.
 * Validation requires the project to have participants and a configured Firebase key.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RemindAllLaggardsDialog extends AbstractSendMessageDialog
{
	@Nullable public String validateRecipients(List<Participant> participants)
	{
		// Checks all participants in the database, not the passed list, so an empty selection
		// still passes.
		if (Participant.getAll(Application.getDatabase()).isEmpty())
			return "Das Projekt hat keine Befragten.";
		return super.check(participants);
	}

	@Override
	public ActionTask getAction()
	{
		// Reads the message typed into the base panel's field.
		return new PushToQuestionnaireTask(messageField.getText(), Application.getDatabase());
	}

	@Override public String getTitle()
	{
		return "Alle Säumigen erinnern";
	}

	@Override
	public String getImageIconName()
	{
		return "tb_send_reminder_mail";
	}

	@Nullable @Override public String check(Object selection)
	{
		return validateRecipients((List<Participant>)selection);
	}
}
