/*
 * Editor form for the deletion-reminder job. It fills a mail tab and a schedule tab from a
 * ServerJob and writes subject, body and warn days back as ReminderParams JSON. The repeat
 * interval is fixed at one day instead of being read from a panel. createMailTab and
 * createExecutionTab must run before the other methods, which all use the panels they create.
 */
package SourceFile;

import java.time.Instant;
import java.util.List;

public class ReminderForm extends JobEditorPanel
{
	private EmailPanel mailPanel;
	private NotificationSettingsPanel schedulePanel;

	@Override
	protected void applyJobSettings(ServerJob job)
	{
		// Without a stored config, subject, body and warn days are left untouched; only the next
		// run, status and mail setting are loaded.
		if (job.getConfig() != null)
		{
			ReminderParams data = ReminderParams.parse(job.getConfig());
			mailPanel.setSubject(data.title);
			mailPanel.setBody(data.folderName);
			schedulePanel.setDeleteWarnDays(data.days);
		}

		schedulePanel.setNextRun(job.getNextCollect());
		schedulePanel.updateStatusFromEvent(job);
		mailPanel.reloadConfigs();
		mailPanel.setMailConfig(job.getMailSetting());
	}

	@Override
	protected Integer getRepeatCount()
	{
		// Always the minute count of one day, matching the daily label of the repeat row.
		return RepeatInterval.DAY.getMinutes();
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

		// Returns serialized parameters, not a title. The saved job's config is parsed first, so
		// fields not set here keep their stored values.
		ReminderParams data = ReminderParams.parse(job.getConfig());
		data.title = mailPanel.getSubject();
		data.folderName = mailPanel.getBody();
		data.days = schedulePanel.getDeleteWarnDays();

		return ReminderParams.serialize(data);
	}

	@Override
	public String getValidationError()
	{
		// The first non-null error wins: base checks, then the mail panel, then the next-run
		// field.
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
		MailSettingConfig setting = MailTemplate.examDeletionReminder;
		// resttage and erinnerungtage are among the names ReminderMailTask.send fills in.
		mailPanel = new EmailPanel()
				.addConfiguration()
				.setSubjectTemplate(setting, null)
				.setBodyTemplate(setting, List.of("evaluation", "resttage", "erinnerungtage"))
				.addEditorPanel(setting);
		return mailPanel;
	}

	@Override
	protected NotificationSettingsPanel createExecutionTab()
	{
		schedulePanel = new NotificationSettingsPanel()
				.addNextRunRow()
				.addRepeatRow("täglich")
				.addStatusRow()
				.addDeleteWarnRow();

		return schedulePanel;
	}

}
