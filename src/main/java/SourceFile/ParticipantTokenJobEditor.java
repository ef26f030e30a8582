/*
 * Editor for the participant token job that maps a ParticipantTokenConfig onto a mail tab, a
 * next-run tab and an event-selection tab with a log option, and back again. Each create method
 * builds its panel once and returns the same instance on later calls. applyConfig serves both
 * saved jobs and new ones, the latter passed as a null job, and chooses the status and log
 * defaults accordingly. The tabs must be created before it runs.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.layout.CC;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class ParticipantTokenJobEditor extends JobEditorPanel {
	
	private EmailPanel fieldSet;
	private NotificationSettingsPanel schedulePanel;
	private SurveyOptionsPanel eventPanel;
	private ListenedCheckBox logCheckBox;

	/**
	 * Always true here, so the recipients field is added, loaded, saved and fully validated.
	 */
	protected boolean addTabs() {
		return true;
	}
	
	@Override
	protected void applyJobSettings(ServerJob job) {
		ParticipantTokenConfig config = ParticipantTokenConfig.fromJson(job.getConfig());
		MailSetting mailSchedule = job.getMailSetting();
		applyConfig(config, job.getNextCollect(), mailSchedule, job);
	}

	public void applyConfig(ParticipantTokenConfig config, Instant startTime, MailSetting mailSchedule, @Nullable ServerJob job) {
		JobFactory jobFactory = JobFactoryRegistry.getInstance().getFactory(ParticipantTokenJobType.class);
		updateHeader(jobFactory);
		fieldSet.reloadConfigs();
		fieldSet.setMailConfig(mailSchedule);
		
		// A config without recipients defaults to the current user's name, or stays empty when
		// that name is blank.
		if (config.recipients == null || config.recipients.isEmpty()) {
			config.recipients = new ArrayList<>();
			String user = Application.getUser().getUserName();
			if (!Stuff.isEmpty(user)) {
				config.recipients	.add(user);
			}
		}
		if (addTabs()) {
			fieldSet.setToAddresses(config.recipients);
		}
		if (config.subject != null) {
			fieldSet.setSubject(config.subject);
		}
		if (config.body != null) {
			fieldSet.setBody(config.body);
		}
		fieldSet.setCcAddresses(config.ccAddresses);
		
		if (schedulePanel != null) {
			ServerJobState status;
			schedulePanel.setNextRun(startTime);
			
			// A saved job shows its own state and its stored log choice; a new job takes the
			// factory's initial state and takes its log default from the feature flag.
			if (job != null) {
				status = job.getState();
				schedulePanel.setStatusActive(status.equals(ServerJobState.ACTIVE));
				if (logCheckBox != null) {
					logCheckBox.setSelected(config.saveToLog);
				}
			} else {
				status = jobFactory.getInitialState();
				schedulePanel.updateStatus(status);
				if (logCheckBox != null) {
					logCheckBox.setSelected(Initializer.isAreaFeatureAllowed(Feature.TOKEN_MAIL_LOG));
				}
			}
		}
		
		// Replaced with an empty list so the selection panel and describeEvents receive a list.
		if (config.eventIds == null) {
			config.eventIds = new ArrayList<>();
		}
		
		if (eventPanel != null) {
			eventPanel.setSelectedIds(config.eventIds);
		}
		
		// For a new job the description lists the events, and this throws when none are selected.
		setDescription(job != null ? job.getNote() : describeEvents(StreamEx.of(config.eventIds).map(Course::loadFromDB2).toList()));
		
	}

	/**
	 * Saves the job, then overwrites its stored config with the panel values and returns it as
	 * JSON; eventIds stay as stored when no event panel exists.
	 */
	@Override
	protected String getTitle() {
		final ServerJob job = getJob();
		job.save();
		final ParticipantTokenConfig config = ParticipantTokenConfig.fromJson(job.getConfig());
		config.subject = fieldSet.getSubject();
		config.body = fieldSet.getBody();
		config.ccAddresses = fieldSet.getCcAddresses();
		if (addTabs()) {
			config .recipients = fieldSet.getToAddresses();
		}
		if (eventPanel != null) {
			config.eventIds = eventPanel.getSelectedIds();
		}
		// Recorded as off when no checkbox exists.
		config.saveToLog = logCheckBox != null && logCheckBox.isSelected();
		return ParticipantTokenConfig.toJson(config);
	}
	
	@Override
	protected Instant getStartTime() {
		return schedulePanel != null ? schedulePanel.getNextRun() : super.getStartTime();
	}


	@Override
	protected MailSetting getSchedule() {
		return fieldSet.getMailSetting();
	}

	@Override
	protected EmailPanel createMailTab() {
		if (fieldSet == null) {
			MailSettingConfig mailConfig = MailTemplate.participantEvaluationStarted;
			// Placeholder keys offered in the editors: the flagged setting keys plus token and
			// tokenlink.
			List<String> keys = SettingSupport.keysWithFlag(false);
			keys.add("tokenlink");
			keys.add("token");
			fieldSet = new ParticipantTokenFieldSet();
			fieldSet.addConfiguration();
			if (addTabs()) {
				fieldSet.addRecipients();
			}
			fieldSet.addSelfCopyOption();
			fieldSet.setSubjectTemplate(mailConfig, keys);
			fieldSet.setBodyTemplate(mailConfig, keys);
			fieldSet.addEditorPanel(mailConfig);
		}
		return fieldSet;
	}

	@Override
	protected NotificationSettingsPanel createExecutionTab() {
		if (schedulePanel == null) {
			schedulePanel = new NotificationSettingsPanel()
				.addNextRunRow();
		}
		
		return schedulePanel;
	}

	@Override
	protected SurveyOptionsPanel createAdvancedTab() {
		if (eventPanel == null) {
			eventPanel = new SurveyOptionsPanel().addSelectedRow();
			// The checkbox is always created, but it is only shown, and enabled, when the project
			// allows the mail log.
			logCheckBox = new ListenedCheckBox(null);
			boolean enabled = Application.getProject().isMailLogAllowed();
			logCheckBox.setEnabled(enabled);
			if (enabled) {
				eventPanel.add(GuiFactory.createLabel2("Versand im Tokenversandlog speichern"), new CC().sizeGroupX("labels"));
				eventPanel.add(logCheckBox);
				eventPanel.add(GuiFactory.createUsageButton(
					Messages.getString("tokenemail.logging.checkbox.help.title"),e -> Messages.getString("tokenemail.logging.checkbox.help.text", TokenMailLog.getMinMailCount2(e))),
					new CC().wrap());
			}
		}
		return eventPanel;
	}

	@Override
	public String getValidationError() {
		String error = super.getValidationError();
		if (error != null) {
			return error;
		}
		
		// Without a recipients field, only the placeholders would be checked.
		String messageError = addTabs() ? fieldSet.getValidationError() : fieldSet.getPlaceholderError();
		if (messageError != null) {
			return messageError;
		}
		
		if (schedulePanel != null) {
			error = schedulePanel.getNextRunError();
			if (error != null) {
				return error;
			}
			
			
		}
		
		// The event panel's result is final, including null for valid.
		if (eventPanel != null) {
			return eventPanel.getValidationError();
		}
		
		return null;
		
	}
	
	/**
	 * Builds a short description: one event gives its number and name, and more give a count, so
	 * three events give "3 Veranstaltungen gewählt".
	 */
	private String describeEvents(List<Course> events) {
		if (events.isEmpty()) {
			throw new IllegalStateException("SendParticipantTokenJobConfig ohne Veranstaltung");
		}
		final int n = events.size();
		if (n == 1) {
			Course term = events.get(0);
			return "Veranstaltung " + term.getKvvId() + " " + term.getName15();
		}
		return n + " Veranstaltungen gewählt";
	}


}
