/*
 * Dialog that sends the typed push message to the selected participants. Validation rejects an
 * empty selection and then applies the base Firebase-key check.
 */
package SourceFile;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SendPushMessageDialog extends AbstractSendMessageDialog
{
	@Nullable public String validateRecipients(List<Participant> p)
	{
		if (p.isEmpty())
			return "Es sind keine Befragten ausgewählt.";
		return super.check(p);
	}

	@Override
	public ActionTask getAction()
	{
		// The raw selection list is passed on as the recipients.
		return new PushToRespondentsTask(messageField.getText(), (List) value);
	}

	@Override public String getTitle()
	{
		return "Push-Nachricht an ausgewählte Befragte senden";
	}

	@Override
	public String getImageIconName()
	{
		return "tb_send_push_msg";
	}

	@Nullable @Override public String check(Object selection)
	{
		// Unchecked cast: the selection is expected to be a participant list.
		return validateRecipients((List<Participant>)selection);
	}
}
