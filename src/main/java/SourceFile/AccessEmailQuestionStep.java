/*
 * Wizard question asking which participants to mail. When it stores the answer, it also loads the
 * subject and body of the mail template the project assigns to that selection, provided the user
 * can edit and such a template exists. It then returns a LoadRespondentStatusAction.
 */
package SourceFile;

import java.util.logging.Logger;

public class AccessEmailQuestionStep extends OptionStep<AccessEmailData, ParticipantSelection> {
	private static final Logger logger = Logger.getLogger(AccessEmailQuestionStep.class.getName());

	protected AccessEmailQuestionStep() {
		super(Messages.getString("questorpro.accessview.address.question.email"), ParticipantSelection.getVisibleSelections(), true);
	}
	
	@Override
	public ActionTask getAction() {
		data.answerState = getSelectedOption();

		// Without edit rights, or when no template matches the stored name, the earlier subject
		// and body remain.
		if (Application.canEdit()) {
			final Evaluation db = Application.getDatabase();
			
			final String key;
			switch(data.answerState) {
			case NOT_ANSWERED:
				key = ParticipantMailParams.partiMailNotAnswered.getValue(db);
				break;
			case ANSWERED:
				key = ParticipantMailParams.partiMailAnswered.getValue(db);
				break;
			case E_MAIL_SENT:
				key = ParticipantMailParams.partiMailSent.getValue(db);
				break;
			case E_MAIL_NOT_SENT:
				key = ParticipantMailParams.partiMailNotSent.getValue(db);
				break;
			case CUSTOM:
				key = ParticipantMailParams.partiMailCustom.getValue(db);
				break;
			// ALL, and any selection not listed above, use the all-participants template name.
			default:
				key = ParticipantMailParams.partiMailAll.getValue(db);
				break;
			}
			
			final MailTemplate template = MailTemplate.forName(key, Application.getDatabase());
			if (template != null) {
				data.body = template.getContent();
				data.subject = template.getSubject();
			}
		}
		return new LoadRespondentStatusAction();
	}

	protected ParticipantSelection getAnswerState() {
		if (data == null) {
			return null;
		}
		return data.answerState;
	}
	
	@Override
	public String getErrorMessage2() {
		return null;
	}

	@Override
    public void onEnter() {
		// Clears any course choice so that a following step picks courses afresh for the new
		// selection.
		data.va = null;
		data.vaList = null;
	}
	
	@Override
	protected ParticipantSelection getDefaultOption() {
		// Preselects the previous answer; before data is set it returns null.
		return getAnswerState();
	}
}
