/*
 * Sends the push message to the password entries that PasswordUtils returns for one course.
 */
package SourceFile;

import java.util.List;

/**
 * Task, um Push-Nachrichten an Erhebungen zu senden.
 */
public class PushToWaveTask extends PushMessageTask {
	private final Course wave;

	public PushToWaveTask(String message, Course wave) {
		super(message);
		this.wave = wave;
	}

	@Override
	protected List<AccessToken> getRecipients() {
		return PasswordUtils.getPasswordEntriesFor(wave);
	}
}
