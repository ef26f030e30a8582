package SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns items of type T into mail recipients and fills mail templates for each one.
 */
public abstract class ParticipantFormatter<T> {
	
	public abstract List<T> getItems();
	
	public abstract String fillTemplate(T data, String body);
	
	public abstract String formatEmail(T data);
	
	public abstract String fillRecipientTemplate(T data, String text);

	public abstract void sendMail(T data);

	public abstract void skipMail(T data);

	/** The address the mail for this item goes to. */
	public String getRecipientAddress(T data) {
		return formatEmail(data);
	}

	/** Records that the mail for this item was sent. */
	public void markSent(T data) {
		sendMail(data);
	}

	/** Records that the mail for this item was not sent. */
	public void markFailed(T data) {
		skipMail(data);
	}

	/**
	 * Returns one entry per item, in the order of getItems.
	 */
	public List<String> formatAll() {
		final List<String> result = new ArrayList<>();
		for (T data : getItems()) {
			result.add(formatEmail(data));
		}
		return result;
	}
}
