/*
 * Editor page that builds a KnownAccessPasswordSendType server job for one wave from the email
 * panel. createJob stores the subject, body and cc addresses in ParticipantTaskSettings, together
 * with the wave's id and the ALL selection. The schedule, mail setting, notification address and
 * note go on the job itself.
 */
package SourceFile;

import java.time.Instant;
import java.util.List;

public class AccessPasswordPreviewPage extends AccessPasswordJobEditor
{
	@Override
	protected void configureEmailTab(final EmailPanel mailForm)
	{

	}

	@Override
	protected ServerJob createJob(final Instant nextRun, final Course wave)
	{
		final EmailPanel emailPanel = getEmailPanel();

		final ServerJob serverJob = ServerJob.create(getContext(), KnownAccessPasswordSendType.class);

		final ParticipantTaskSettings settings = new ParticipantTaskSettings();

		settings.folderName = emailPanel.getBody();
		settings.extraRecipients = emailPanel.getCcAddresses();
		settings.title = emailPanel.getSubject();

		// With a wave id stored and no participant ids, AccessPasswordSendType.createMails picks
		// the participants by applying the ALL filter to this wave.
		settings.setWaveNumber(wave.getIdChecked());
		settings.setFilterType(ParticipantSelection.ALL.getDbId());

		serverJob.setConfig(ParticipantTaskSettings.serialize(settings));
		serverJob.setNextCollectTime(nextRun);
		serverJob.setMailSetting(emailPanel.getMailSetting());
		serverJob.setNotification(getLogAddressField().getText());
		serverJob.setNote(getDescriptionArea().getText());

		return serverJob;
	}

	@Override
	protected MailSettingConfig getProfile()
	{
		// Picks the invitation template with or without salutation, depending on whether the
		// project defines the salutation field.
		if (getContext().hasField(ParticipantField.SALUTATION))
		{
			return MailTemplate.knownInvitation;
		}
		else
		{
			return MailTemplate.knownInvitationNoSalutation;
		}
	}

	@Override
	protected List<String> getRecipients()
	{
		return ParticipantMailStep.getAvailableFields();
	}

	@Override
	protected List<String> getCopyRecipients()
	{
		return ParticipantMailStep.getAvailableFields();
	}

	@Override
	protected void addGlobalFields(final MigPanel scrollablePanel)
	{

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
