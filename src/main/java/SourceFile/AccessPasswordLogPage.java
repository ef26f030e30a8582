/*
 * Editor page that turns the email panel into an AccessPasswordAnonymousType server job. createJob
 * copies the subject, body, cc addresses and to-addresses into AccessPasswordSettings and stores
 * them as the job's serialized config. It also sets the schedule, mail setting, notification
 * address and note on the job. addGlobalFields supplies the log checkbox that createJob reads, and
 * the repetition, access and extra sections stay empty.
 */
package SourceFile;

import java.time.Instant;
import java.util.List;

public class AccessPasswordLogPage extends AccessPasswordJobEditor
{
	private ListenedCheckBox logCheckBox;

	@Override
	protected void configureEmailTab(final EmailPanel emailPanel)
	{
		// Only the recipient fields are added; the to-addresses become the target list of the job.
		emailPanel.addRecipients();
	}

	@Override
	protected ServerJob createJob(final Instant nextRun, final Course wave)
	{
		final EmailPanel emailPanel = getEmailPanel();

		final ServerJob serverJob = ServerJob.create(getContext(), AccessPasswordAnonymousType.class);

		final AccessPasswordSettings settings = new AccessPasswordSettings();

		// folderName carries the mail body. The to-addresses go into selectedAttributes, which
		// AccessPasswordAnonymousType.loadTargets later returns as the send targets.
		settings.folderName = emailPanel.getBody();
		settings.extraRecipients = emailPanel.getCcAddresses();
		settings.title = emailPanel.getSubject();

		settings.setSelectedAttributes(emailPanel.getToAddresses());

		// The checkbox exists only after addGlobalFields has run, so a missing box counts as logging
		// off.
		settings.setLogEnabled(logCheckBox != null && logCheckBox.isSelected());

		serverJob.setConfig(AccessPasswordSettings.serialize(settings));
		serverJob.setNextCollectTime(nextRun);
		serverJob.setMailSetting(emailPanel.getMailSetting());
		serverJob.setNotification(getLogAddressField().getText());
		serverJob.setNote(getDescriptionArea().getText());

		return serverJob;
	}

	@Override
	protected MailSettingConfig getProfile()
	{
		return MailTemplate.anonymousInvitation;
	}

	@Override
	protected List<String> getCopyRecipients()
	{
		return AccessPasswordSendStep.getAvailableFields();
	}

	@Override
	protected void addGlobalFields(final MigPanel scrollablePanel)
	{
		// Created enabled and unselected. Its help text is filled with TokenMailLog's minimum mail
		// count for the evaluation.
		logCheckBox = new ListenedCheckBox(null);
		logCheckBox.setEnabled(true);
		scrollablePanel.add(GuiFactory.createLabel("Zugangskennwortversand speichern"), labelConstraints());
		scrollablePanel.add(logCheckBox);
		scrollablePanel.add(GuiFactory.createUsageButton(Messages.getString("tokenemail.logging.checkbox.help.title"), (evaluation) -> Messages.getString("tokenemail.logging.checkbox.help.text", TokenMailLog.getMinMailCount(evaluation))));
	}

	@Override
	protected void addRepetitionFields(final MigPanel scrollablePanel)
	{

	}

	@Override
	protected void addAccessFields(final MigPanel scrollablePanel)
	{

	}

	@Override
	protected void addExtraFields(final MigPanel scrollablePanel)
	{

	}
}
