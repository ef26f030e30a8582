/*
 * Editor panel for access-password mail jobs whose settings are kept in AccessPasswordSettings.
 * The create*Tab methods build the mail form, the schedule panel and the log checkbox.
 * applyJobSettings fills them from a stored job, and getTitle writes them back as the job's config
 * JSON. Subclasses adjust the panel through hidesRecipients and getFieldLayout, and
 * getAvailableFields also supplies the copy-recipient choices of AccessPasswordLogPage.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.layout.CC;

public class AccessPasswordSendStep extends JobEditorPanel
{
	private EmailPanel mailForm;
	private NotificationSettingsPanel sendOptions;
	private SurveyOptionsPanel logOptions;
	private ListenedCheckBox logCheckBox;

	/**
	 * Needs mailForm and sendOptions, which only createMailTab and createExecutionTab assign.
	 * logCheckBox is still null when the advanced tab has not been built.
	 */
	@Override
	protected void applyJobSettings(final ServerJob serverJob)
	{
		if (serverJob.getConfig() != null)
		{
			final AccessPasswordSettings settings = AccessPasswordSettings.deserialize(serverJob.getConfig());

			if (!hidesRecipients())
			{
				mailForm.setToAddresses(settings.selectedAttributes);
			}

			if (logCheckBox != null)
			{
				logCheckBox.setSelected(settings.logEnabled);
			}

			mailForm.setSubject(settings.title);
			mailForm.setBody(settings.folderName);
		}
		else
		{
			if (logCheckBox != null)
			{
				// A job without config starts with logging on exactly when the TOKEN_MAIL_LOG
				// feature is allowed.
				logCheckBox.setSelected(Initializer.allowed(Feature.TOKEN_MAIL_LOG));
			}
		}

		sendOptions.setNextRun(serverJob.getNextCollect());
		sendOptions.updateStatusFromEvent(serverJob);

		mailForm.reloadConfigs();
		mailForm.setMailConfig(serverJob.getMailSetting());
	}

	// When true, the mail form offers no recipient fields.
	protected boolean hidesRecipients()
	{
		return false;
	}

	@Override
	protected Instant getStartTime()
	{
		return sendOptions.getNextRun();
	}

	/**
	 * Returns the serialized settings, not a title. It saves the job, reads its current config and
	 * overwrites the recipients, subject, body, cc addresses and log flag from the form; a missing
	 * checkbox counts as logging off.
	 */
	@Override
	protected String getTitle()
	{
		final ServerJob job = getJob();
		job.save();

		final AccessPasswordSettings settings = AccessPasswordSettings.deserialize(job.getConfig());

		settings.selectedAttributes = mailForm.getToAddresses();
		settings.title = mailForm.getSubject();
		settings.folderName = mailForm.getBody();
		settings.extraRecipients = mailForm.getCcAddresses();

		settings.logEnabled = logCheckBox != null && logCheckBox.isSelected();

		return AccessPasswordSettings.serialize(settings);
	}

	@Override
	public String getValidationError()
	{
		final String validationError = super.getValidationError();

		if (validationError != null)
			return validationError;

		// The checks run in this order and the first message wins: base panel, no surveys, mail
		// form, then the next-run time.
		if (Application.getDatabase().getSurveys().isEmpty())
		{
			return "Es sind keine " + Course.getTermNamePlural() + " vorhanden.";
		}

		if (mailForm.getValidationError() != null)
		{
			return mailForm.getValidationError();
		}

		if (sendOptions.getNextRunError() != null)
			return sendOptions.getNextRunError();

		return null;
	}

	@Override
	protected MailSetting getSchedule()
	{
		return mailForm.getMailSetting();
	}

	@Override
	protected EmailPanel createMailTab()
	{
		// AccessPasswordForm checks the body for a token placeholder. The recipient fields and the
		// self-copy option are added only when hidesRecipients is false.
		mailForm = new AccessPasswordForm().addConfiguration();
		if (!hidesRecipients())
		{
			mailForm.addRecipients().addSelfCopyOption();
		}

		MailSettingConfig fieldLayout = getFieldLayout();

		// The subject template offers survey keys, while the body template offers the fields from
		// getAvailableFields.
		mailForm.setSubjectTemplate(fieldLayout, SettingSupport.keysForSurvey(Application.getDatabase())).setBodyTemplate(fieldLayout, getAvailableFields()).addEditorPanel(fieldLayout);

		return mailForm;
	}

	protected MailSettingConfig getFieldLayout()
	{
		return MailTemplate.anonymousInvitation;
	}

	public static List<String> getAvailableFields()
	{
		// Example: when the survey type requires assignment and the Initializer check holds, the
		// list is the project keys, then category and categoryprefix, and finally qptoken and
		// qptokenlink.
		final ArrayList<String> fields = new ArrayList<>(SettingSupport.projectKeys(true));

		if (Initializer.isQuestorPro() && Application.getDatabase().getSurveyType().requiresAssignment())
		{
			fields.addAll(List.of("category", "categoryprefix"));
		}

		fields.add("qptoken");
		fields.add("qptokenlink");

		return fields;
	}

	@Override
	protected NotificationSettingsPanel createExecutionTab()
	{
		sendOptions = new NotificationSettingsPanel()
				.addNextRunRow().addStatusRow();

		return sendOptions;
	}

	@Override
	protected SurveyOptionsPanel createAdvancedTab()
	{
		// Built on the first call and reused afterwards. The checkbox is always created, but it is
		// only shown and enabled when the project allows the mail log.
		if (logOptions == null)
		{
			logOptions = new SurveyOptionsPanel();

			logCheckBox = new ListenedCheckBox(null);

			boolean editable = Application.getProject().isMailLogAllowed();
			logCheckBox.setEnabled(editable);
			if (editable)
			{
				logOptions.add(GuiFactory.createLabel("Versand im Tokenversandlog speichern"), new CC().sizeGroupX("labels"));
				logOptions.add(logCheckBox);
				logOptions.add(GuiFactory.createUsageButton(Messages.getString("tokenemail.logging.checkbox.help.title"), (evaluation) -> Messages.getString("tokenemail.logging.checkbox.help.text", TokenMailLog.getMinMailCount(evaluation))), new CC().wrap());
			}
		}

		return logOptions;
	}
}
