/*
 * Base task that sends one fixed message as a push notification to each recipient token that a
 * subclass supplies through getRecipients. execute first looks up the push key for the current
 * evaluation. If the key is empty, it throws a DetailedException before any message is sent.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.IOException;
import java.util.List;

/**
 * Task, um Push-Nachrichten zu versenden.
 */
public abstract class PushMessageTask extends ActionTask {
	protected final String message;

	public PushMessageTask(String message) {
		this.message = message;
	}

	/**
	 * Empfänger der Push-Nachricht.
	 *
	 * @return Empfänger.
	 */
	protected List<AccessToken> getRecipients() {
		return null;
	}

	@Override
	public void execute() throws DetailedException {
		List<AccessToken> ids = getRecipients();
		String key = AppSettingsRegistry.firebaseKey.getKeyFor(Evaluation.getCurrent());
		if (Stuff.isEmptyText(key)) {
			throw new DetailedException("Push-Nachricht kann nicht versandt werden. Grund: " +
					AppSettingsRegistry.firebaseKey.getDescription() + " muss von der Koordination konfiguriert werden.");
		}
		// The first IOException ends the loop, so later recipients get nothing; the exception is
		// rethrown wrapped in a DetailedException.
		try {
			for (AccessToken id : ids) {
				FcmNotificationSender.send(id.getPushId(), key, message);
			}
		} catch (IOException e) {
			throw new DetailedException("Push-Nachricht konnte nicht versandt werden.", e);
		}

	}

	@Override
	public String getName() {
		return "Push-Nachricht senden";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
}
