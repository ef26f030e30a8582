/*
 * Sends the push message to the given participants, using each participant's pseudonym token as
 * the recipient, in list order.
 */
package SourceFile;

import java.util.List;

import one.util.streamex.StreamEx;

/**
 * Task, um eine Push-Nachricht an bestimmte Teilnehmer zu senden.
 */
public class PushToRespondentsTask extends PushMessageTask {
	private final List<Participant> respondents;

	public PushToRespondentsTask(String message, List<Participant> respondents) {
		super(message);
		this.respondents = respondents;
	}

	@Override
	protected List<AccessToken> getRecipients() {
		return StreamEx.of(respondents).map(Participant::getPseudonym).toList();
	}
}
