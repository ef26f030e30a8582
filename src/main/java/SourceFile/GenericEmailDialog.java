package SourceFile;

import de.talvano.common.Stuff;

import java.util.List;

/**
 * Email dialog that sends a free-text message to the selected participants. check requires a
 * personalized database, an enabled email column and at least one participant with a valid
 * address. doAction lazily creates one address source and one MailSendTask2, then repartitions the
 * current selection and shows the recipients in the editor. getAction and createEmailTask return
 * that same task object, so both are null until doAction has run once.
 */
public class GenericEmailDialog extends AbstractEmailDialog
{
	@Override protected String getDialogId()
	{
		return "GenericEmailToParticipantsDialog";
	}

	@Override protected String getDefaultSubject()
	{
		return "Nachricht zur Befragung";
	}

	/**
	 * Created together with addressSource on the first doAction and reused afterwards.
	 */
	private MailSendTask2<Participant> participantModel;

	private AccessDataEmailBase addressSource;

	private BaseMailEditor recipientField;

	public GenericEmailDialog()
	{
		super(Messages.getString("maildialog.tt.generic"), GuiFactory.createLabel3(Messages.getString("maildialog.generic.hint")));
	}

	@Override
	public String getName()
	{
		return Messages.getString("maildialog.tt.generic");
	}

	@Override
	public String getImageIconName()
	{
		return "tb_send_mail_to_carer";
	}

	@Override
	public String getActionText()
	{
		return Messages.getString("maildialog.tt.generic");
	}

	@Override
	protected BaseMailEditor createForm()
	{
		// Kept in a field so doAction can fill in the recipients after partitioning.
		recipientField = new StandardMailEditor(true, null, this, this);
		return recipientField;
	}

	public String validateRecipients(List<Participant> participants)
	{
		// Database-wide conditions are checked before the selection, so an anonymous project fails
		// even with participants selected.
		if (!Application.getDatabase().getSettings().isPersonalized())
			return "E-Mails können nur an bekannte Befragte gesendet werden.";

		if (!ParticipantField.EMAIL_ADDRESS.isEnabled())
			return "Die Spalte \"E-Mail-Adresse\" wird nicht verwendet.";

		if (participants == null || participants.isEmpty())
			return "Keine Befragten ausgewählt.";
		// One valid address is enough: for three participants where only the second has a valid
		// email, the loop returns null at the second.
		for (Participant p : participants)
		{
			if (Stuff.isValidEmail(p.getEmailAddress()))
				return null;
		}

		return "Für keine der gewählten befragten Personen ist eine gültige E-Mail-Adresse eingetragen.";
	}

	@Override
	protected MailAction createEmailTask()
	{
		return participantModel;
	}

	@Override
	protected boolean isSubjectEnabled()
	{
		// The subject is fixed and cannot be edited.
		return false;
	}

	@Override
	public void doAction()
	{
		super.doAction();
		if (participantModel == null)
		{
			addressSource = new AccessDataEmailBase(Application.getDatabase());
			participantModel = new MailSendTask2<>(addressSource);
		}

		// Without a progress listener the partitioning runs no cancel check and throws nothing.
		addressSource.partitionByEmail((List) value, null);

		// Recipients reflect the latest partition, replacing those from any earlier opening.
		java.util.List<String> recipients = addressSource.getRecipients();
		recipientField.setRecipients(recipients.toArray(new String[recipients.size()]));
	}

	@Override public ActionTask getAction()
	{
		// The superclass result is discarded; only the shared participantModel is returned.
		super.getAction();
		return participantModel;
	}

	@Override
	public String check(Object selection)
	{
		return validateRecipients((java.util.List)selection);
	}
}
