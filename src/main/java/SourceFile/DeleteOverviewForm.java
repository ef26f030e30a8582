/*
 * Editor form for the deletion-overview job: it fills a mail tab and a schedule tab from a stored
 * ServerJob and writes the edited values back as DeleteOverviewParams JSON. createMailTab and
 * createExecutionTab create the two panels that every other method reads, so they must run first.
 * Subject, body, recipients and preview days travel through the JSON config. Next run, repeat
 * interval, status and mail setting come from the job itself.
 */
package SourceFile;

import java.time.Instant;
import java.util.List;

public class DeleteOverviewForm extends JobEditorPanel
{
	private EmailPanel mailPanel;
	private NotificationSettingsPanel schedulePanel;

	@Override
	protected void applyJobSettings(ServerJob job)
	{
		// Without a stored config nothing is parsed; if a user is logged in, their address is
		// prefilled as the only recipient.
		if (job.getConfig() == null)
		{
			if (Application.getUser() != null)
				mailPanel.setToAddresses(List.of(Application.getUser().getEmail()));
		}
		else
		{
			DeleteOverviewParams data = DeleteOverviewParams.parse(job.getConfig());
			mailPanel.setToAddresses(data.recipients);
			mailPanel.setSubject(data.title);
			mailPanel.setBody(data.folderName);
			schedulePanel.setPreviewDays(data.days);
		}

		schedulePanel.updateStatusFromEvent(job);
		schedulePanel.setNextRun(job.getNextCollect());
		schedulePanel.setRepeatInterval(job.getInterval());
		schedulePanel.setStatusActive(job.getState().equals(ServerJobState.ACTIVE));
		mailPanel.reloadConfigs();
		mailPanel.setMailConfig(job.getMailSetting());
	}

	@Override
	protected Integer getRepeatCount()
	{
		return schedulePanel.getRepeatInterval();
	}

	@Override
	protected Instant getStartTime()
	{
		return schedulePanel.getNextRun();
	}

	@Override
	protected String getTitle()
	{
		ServerJob job = getJob();
		job.save();

		// Returns the serialized parameters, not a title. The saved job's config is parsed and
		// only these four fields are overwritten, so any other fields it holds keep their stored
		// values.
		DeleteOverviewParams data = DeleteOverviewParams.parse(job.getConfig());
		data.title = mailPanel.getSubject();
		data.folderName = mailPanel.getBody();
		data.recipients = mailPanel.getToAddresses();
		data.days = schedulePanel.getPreviewDays();

		return DeleteOverviewParams.serialize(data);
	}

	@Override
	public String getValidationError()
	{
		// Errors are checked in a fixed order and the first non-null one is returned; null means
		// the form passed every check.
		String result = super.getValidationError();
		if (result != null)
			return result;

		if (mailPanel.getValidationError() != null)
			return mailPanel.getValidationError();

		if (schedulePanel.getNextRunError() != null)
			return schedulePanel.getNextRunError();

		return null;
	}

	@Override
	protected MailSetting getSchedule()
	{
		return mailPanel.getMailSetting();
	}

	@Override
	protected EmailPanel createMailTab()
	{
		// The two placeholder names offered here are the ones DeleteOverviewMailTask.send replaces
		// in the body.
		MailSettingConfig setting = MailTemplate.examDeletionOverview;
		mailPanel = new EmailPanel()
				.addConfiguration()
				.addRecipients()
				.setSubjectTemplate(setting, null)
				.setBodyTemplate(setting, List.of("pruefungenmitloeschdatum", "vorschautage"))
				.addEditorPanel(setting);
		return mailPanel;
	}

	@Override
	protected NotificationSettingsPanel createExecutionTab()
	{
		schedulePanel = new NotificationSettingsPanel()
				.addNextRunAndRepeatRows()
				.addStatusRow()
				.addPreviewRow();
		return schedulePanel;
	}

}
