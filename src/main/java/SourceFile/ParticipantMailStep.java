/*
 * Editor panel for known-participant mail jobs, fixed to one ParticipantSelection. The create*Tab
 * methods build the PseudonymForm, the schedule panel and an optional advanced tab.
 * applyJobSettings loads a stored ParticipantTaskSettings into them, and getTitle writes the form
 * back as the config JSON. Which advanced controls exist decides what getTitle stores, and so
 * which branch AccessPasswordSendType.createMails takes.
 */
package SourceFile;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.layout.CC;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class ParticipantMailStep extends JobEditorPanel
{
	/**
	 * Set once per instance. It chooses the template in resolveLayout, decides the content of the
	 * advanced tab, and is stored as filterType.
	 */
	private final ParticipantSelection filter;
	private EmailPanel form;
	private NotificationSettingsPanel sendOptions;
	private SurveyOptionsPanel logOptions;
	/**
	 * Present only for non-ALL filters on survey types that need no assignment.
	 */
	@Nullable
	private ValueComboBox<Course> waveSelector;

	public ParticipantMailStep(final ParticipantSelection filter)
	{
		this.filter = filter;
	}

	@Override
	protected void applyJobSettings(final ServerJob serverJob)
	{
		if (serverJob.getConfig() != null)
		{
			final ParticipantTaskSettings settings = ParticipantTaskSettings.deserialize(serverJob.getConfig());

			form.setCcAddresses(settings.extraRecipients);
			form.setSubject(settings.title);
			form.setBody(settings.folderName);

			if (waveSelector != null)
			{
				waveSelector.setValueKeepingSelection(Course.loadFromDB2(settings.waveNumber));
			}
		}
		// Needs form and sendOptions, which only createMailTab and createExecutionTab assign.
		sendOptions.updateStatusFromEvent(serverJob);
		sendOptions.setNextRun(serverJob.getNextCollect());

		form.reloadConfigs();
		form.setMailConfig(serverJob.getMailSetting());
	}

	@Override
	protected Instant getStartTime()
	{
		return sendOptions.getNextRun();
	}

	/**
	 * Returns the serialized settings, not a title. The job is saved first and its config is read
	 * back, so fields the form does not manage, such as excluded ids, are kept.
	 */
	@Override
	protected String getTitle()
	{
		final ServerJob job = getJob();
		job.save();

		final ParticipantTaskSettings settings = ParticipantTaskSettings.deserialize(job.getConfig());

		settings.title = form.getSubject();
		settings.folderName = form.getBody();
		settings.extraRecipients = form.getCcAddresses();

		if (waveSelector != null)
		{
			// getValidationError rejects an empty wave choice, so a value is expected here.
			settings.waveNumber = waveSelector.getValue().getIdChecked();
		}
		// Ids are written only when respondents were picked. Without stored ids and without a
		// wave, createMails with the ALL filter mails every participant.
		if (logOptions != null && logOptions.getRespondents() != null)
		{
			settings.participantIds = StreamEx.of(logOptions.getRespondents()).map(Participant::getParticipantId).toList();
		}
		settings.filterType = filter.getDbId();

		return ParticipantTaskSettings.serialize(settings);
	}

	@Override
	@Nullable
	public String getValidationError()
	{
		final String validationError = super.getValidationError();
		if (validationError != null)
			return validationError;
		// The checks run in order and the first message wins: base panel, no surveys, form, next
		// run, advanced tab, then a missing wave.
		if (Application.getDatabase().getSurveys().isEmpty())
		{
			return "Es sind keine " + Course.getTermNamePlural() + " vorhanden.";
		}
		if (form.getValidationError() != null)
		{
			return form.getValidationError();
		}
		if (sendOptions.getNextRunError() != null)
		{
			return sendOptions.getNextRunError();
		}
		if (logOptions != null && logOptions.getValidationError() != null)
		{
			return logOptions.getValidationError();
		}
		if (waveSelector != null && waveSelector.getValue() == null)
		{
			return "Bitte w\u00e4hlen Sie unter \"Erweitert\" eine Welle, mit der die S\u00e4umigen bestimmt werden";
		}
		return null;
	}

	@Override
	protected MailSetting getSchedule()
	{
		return form.getMailSetting();
	}

	@Override
	protected EmailPanel createMailTab()
	{
		final MailSettingConfig fieldLayout = resolveLayout();
		// PseudonymForm checks the body for a pseudonym placeholder. Subject and body offer the
		// same fields.
		form = new PseudonymForm().addConfiguration().addCcRecipients().setSubjectTemplate(fieldLayout, getAvailableFields()).setBodyTemplate(fieldLayout, getAvailableFields()).addEditorPanel(fieldLayout);

		return form;
	}

	public static List<String> getAvailableFields()
	{
		final ArrayList<String> availableFields = new ArrayList<>();
		availableFields.addAll(SettingSupport.projectKeys(true));
		final Evaluation evaluation = Application.getDatabase();
		availableFields.addAll(SettingSupport.pseudonymFieldKeys(evaluation, true));
		final SurveyType surveyType = evaluation.getSurveyType();
		// Category fields and flagged survey keys are offered only when the survey type requires
		// assignment and is not non-unique keyed.
		if (surveyType.requiresAssignment() && !surveyType.isNonUniqueKeyed()) {
			availableFields.addAll(List.of("category", "categoryprefix"));
			availableFields.addAll(SettingSupport.surveyKeysWithFlags(evaluation, false, true));
		}
		return availableFields;
	}

	private MailSettingConfig resolveLayout()
	{
		// Four templates exist: invitation or reminder, chosen by the filter, each with or without
		// salutation. Any other filter throws.
		if (filter == ParticipantSelection.ALL)
		{
			if (hasSalutation())
			{
				return MailTemplate.knownInvitation;
			}
			else
			{
				return MailTemplate.knownInvitationNoSalutation;
			}
		}
		else if (filter == ParticipantSelection.NOT_ANSWERED)
		{
			if (hasSalutation())
			{
				return MailTemplate.knownReminder;
			}
			else
			{
				return MailTemplate.knownReminderNoSalutation;
			}
		}
		else
		{
			throw new IllegalStateException("unexpected participant filter: " + filter.name());
		}
	}

	private boolean hasSalutation()
	{
		return Application.getDatabase().hasField(ParticipantField.SALUTATION);
	}

	@Override
	protected NotificationSettingsPanel createExecutionTab()
	{
		sendOptions = new NotificationSettingsPanel().addNextRunRow().addStatusRow();
		return sendOptions;
	}

	@Nullable
	@Override
	protected SurveyOptionsPanel createAdvancedTab()
	{
		// ALL gets a respondent picker. Other filters get a wave selector when the survey type
		// needs no assignment, and no tab otherwise. With no tab, waveNumber stays unset, so
		// createMails gathers non-answerers across every course.
		if (filter.getDbId() != ParticipantSelection.ALL.getDbId())
		{
			if (!Application.getDatabase().getSurveyType().requiresAssignment())
			{
				logOptions = new SurveyOptionsPanel();
				waveSelector = new WaveComboBox(this);

				logOptions.add(GuiFactory.createLabel(Course.getTermName()), new CC().sizeGroupX("labels"));
				logOptions.add(waveSelector, new CC().pushX().grow().wrap());
			}
			else
			{
				return null;
			}
		}
		else
		{
			logOptions = new SurveyOptionsPanel();
			logOptions = logOptions.addRespondentRow();
		}
		return logOptions;
	}
}
