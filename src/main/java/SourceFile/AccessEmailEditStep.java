/*
 * Wizard step where the user edits the access-data email, prefilled from the shared data with the
 * user's signature appended. On leaving, it copies the editor's fields back into the shared data
 * and works out from the chosen selection which participants receive the mail. It then hands the
 * data to an EmailCheckTask2.
 */
package SourceFile;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AccessEmailEditStep extends WizardStep<AccessEmailData> implements MailSettingHolder {

	WizardMailEditor emailEditor;

	public AccessEmailEditStep(EmailWizard org) {
		this.emailEditor = new WizardMailEditor(null, org, null);
	}

	@Override
	public String getTitle() {
		return Messages.getString("questorpro.accessview.email.edit");
	}

	@Override
	public Component createComponent() {
		return emailEditor;
	}

	@Override
	public String getErrorMessage2() {
		return emailEditor.validateInput();
	}

	public void applyEdits() {
		emailEditor.commitEdits();
	}

	@Override
	public MailSetting getMailSetting() {
		return Application.getUser().getMailSettings();
	}

	@Override
    public void onEnter() {
		emailEditor.setSubjectText(data.subject);
		emailEditor.setBodyText(SettingSupport.appendSignature(data.body, getMailSetting()));
		// Pseudonym-link placeholders are required unless only participants who answered are
		// addressed.
		emailEditor.setPseudonymRequired(data.answerState != ParticipantSelection.ANSWERED);
	}

	@Override
	public ActionTask getAction() {
		data.sender = emailEditor.getCcText();
		data.formatStyle = emailEditor.getAttachmentFile();
		data.subject = emailEditor.getSubjectText();
		data.body = emailEditor.getBodyText();

		// A custom selection keeps the participants already placed in the data.
		if (data.answerState == ParticipantSelection.CUSTOM) {
			return new EmailCheckTask2(data);
		}

		if (data.answerState == ParticipantSelection.ALL) {
			data.participants = Participant.getAll(Application.getDatabase());
		} else {
			if (Application.getDatabase().getOptions().isMultiCourse()) {
				// A set, so that a participant matching several courses is listed once; the
				// resulting order is not kept.
				final Set<Participant> temp = new HashSet<>();
				for (Course item : data.vaList) {
					temp.addAll(Participant.getByFilter(item, data.answerState));
				}
				data.participants = new ArrayList<>(temp);
			} else {
				data.participants = Participant.getByFilter(data.va, data.answerState);
			}
		}
		return new EmailCheckTask2(data);
	}

}
