/*
 * Sends the push message to every token entry that PasswordUtils returns for the given evaluation,
 * reusing the base class's key check and send loop.
 */
package SourceFile;

import java.util.List;

/**
 * Task, um Push-Nachrichten an Fragebogen zu senden.
 */
public class PushToQuestionnaireTask extends PushMessageTask {
	private final Evaluation questionnaire;

	public PushToQuestionnaireTask(String message, Evaluation questionnaire) {
		super(message);
		this.questionnaire = questionnaire;
	}

	@Override
	protected List<AccessToken> getRecipients() {
		return PasswordUtils.getAllTokenEntries(questionnaire);
	}
}
