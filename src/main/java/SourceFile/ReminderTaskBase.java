/*
 * Editor panel for token reminder jobs, with mail, execution and advanced tabs. The create...Tab
 * methods are the only places that assign the form fields, so they must run before
 * applyStateToForm, getTitle or getValidationError. applyStateToForm fills the forms from a
 * ReminderSendState, and getTitle reads them back into the job's config JSON. addTabs picks the
 * factory whose initial state a new job shows.
 */
package SourceFile;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.layout.CC;

import org.jetbrains.annotations.Nullable;

public class ReminderTaskBase extends JobEditorPanel  {

	private EmailPanel contentForm;
	private NotificationSettingsPanel dateField;
	private SurveyOptionsPanel recipientList;
	private ListenedCheckBox selectedCheckBox;

	@Override
	protected void applyJobSettings(ServerJob job) {
		ReminderSendState data = ReminderSendState.fromJson(job.getConfig());
		MailSetting ms = job.getMailSetting();
		applyStateToForm(data, job.getNextCollect(), ms, job);
	}

	public void applyStateToForm(ReminderSendState state, Instant nextRun, MailSetting ms, @Nullable ServerJob job) {
		JobFactory factory = addTabs();
		contentForm.reloadConfigs();
		contentForm.setMailConfig(ms);

		// A null subject or body leaves the form's template text in place.
		if (state.title != null) {
			contentForm.setSubject(state.title);
		}

		if (state.folderName != null) {
			contentForm.setBody(state.folderName);
		}

		contentForm.setCcAddresses(state.extraRecipients);
		dateField.setNextRun(nextRun);

		if (selectedCheckBox != null) {
			// A new job (null) always starts checked; an existing one follows its saved flag. The
			// box exists only when the project allows the mail log.
			selectedCheckBox.setSelected(job == null || state.checkboxSelected);
		}

		if (job != null) {
			dateField.setStatusActive(job.getState().equals(ServerJobState.ACTIVE));
		} else {
			dateField.updateStatus(factory.getInitialState());
		}

		// A missing ID list is replaced inside the passed state itself, so the caller sees an
		// empty list afterwards.
		if (state.recipientIds == null) {
			state.recipientIds = new ArrayList<>();
		}

		recipientList.setSelectedIds(state.recipientIds);
	}

	protected JobFactory addTabs() {
		return JobFactoryRegistry.getInstance().getFactory(TokenReminder.class);
	}

	@Override
	protected Instant getStartTime() { return dateField.getNextRun(); }

	@Override
	protected String getTitle() {
		// The job is saved first and its config re-read, so fields this form does not edit
		// survive. Only subject, body, CC addresses, selected IDs and the checkbox flag are
		// overwritten, and with no checkbox the flag is stored as false.
		ServerJob job = getJob();
		job.save();
		ReminderSendState data = ReminderSendState.fromJson(job.getConfig());

		data.title = contentForm.getSubject();
		data.folderName = contentForm.getBody();
		data.extraRecipients = contentForm.getCcAddresses();
		data.recipientIds = recipientList.getSelectedIds();
		data.checkboxSelected = selectedCheckBox != null && selectedCheckBox.isSelected();

		return ReminderSendState.toJson(data);
	}

	@Override
	public String getValidationError() {
		String err = super.getValidationError();
		if (err != null) {
			return err;
		} else {
			// Checks run in order and the first error wins: base panel, mail form, next run time,
			// then at least one selected course.
			if (contentForm.getValidationError() != null) {
				return contentForm.getValidationError();
			} else {
				if (dateField.getNextRunError() != null) {
					return dateField.getNextRunError();
				} else {
					List<Course> recipients = recipientList.getBlacklistItems();
					return !recipients.isEmpty() ? null : "Keine Veranstaltung ausgewählt";
				}
			}
		}
	}

	@Override
	protected MailSetting getSchedule() {
		return contentForm.getMailConfig();
	}

	@Override
	protected EmailPanel createMailTab() {
		MailSettingConfig mtt = MailTemplate.participantReminder;
		// Besides the standard keys for flag false, both editors offer tokenlink and token, whose
		// presence in the body TokenTemplateEditor checks.
		List<String> placeholders = SettingSupport.keysWithFlag(false);
		placeholders.add("tokenlink");
		placeholders.add("token");

		String htmlTags = HtmlTags.wrapHtml(Messages.getString("jobmaileditor.replace.multiplevas.note"));

		contentForm = new TokenTemplateEditor()
			.addConfiguration()
			.addCcRecipients()
			.setSubjectTemplate(mtt, placeholders, htmlTags)
			.setBodyTemplate(mtt, placeholders, htmlTags)
			.addEditorPanel(mtt);
		return contentForm;
	}

	@Override
	protected NotificationSettingsPanel createExecutionTab() {
		dateField = (new NotificationSettingsPanel())
			.addNextRunRow()
			.addStatusRow();
		return dateField;
	}

	@Override
	protected SurveyOptionsPanel createAdvancedTab() {
		recipientList = (new SurveyOptionsPanel())
			.addSelectedRow();

		// The log checkbox, its label and its help are added only when the project allows the mail
		// log; the help text includes the evaluation's minimum mail count.
		if (Application.getProject().isMailLogAllowed()) {
			selectedCheckBox = new ListenedCheckBox(null);
			recipientList.add(ComponentFactory.createLabel2("Versand im Tokenversandlog speichern"), new CC().sizeGroupX("labels"));
			recipientList.add(selectedCheckBox);
			recipientList.add(ComponentFactory.createHelpLabel(Messages.getString("tokenemail.logging.checkbox.help.title"),
				evaluation -> Messages.getString("tokenemail.logging.checkbox.help.text", TokenMailLog.getMinMailCount2(evaluation))), new CC().wrap());
		}

		return recipientList;
	}

}
