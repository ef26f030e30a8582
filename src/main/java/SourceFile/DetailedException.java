/*
 * Exception carrying a secondary reason text, which getFullMessage appends to the main message
 * after a blank line.
 */
package SourceFile;

/**
 * Exception mit weitergehenden Details.
 * 
 */
public class DetailedException extends DataException {

	private String reason;

	public DetailedException(String message) {
		super(message);
	}

	public DetailedException(String message, String detailedMessage) {
		super(message);
		reason = detailedMessage;
	}

	public DetailedException(String message, Throwable ex) {
		super(message, ex);
		if (ex != null) {
			// For a non-null cause, the reason is the localized text built with its class, plus
			// the cause's own message on a new line when it has one.
			reason = Messages.getString("generic.er.reason",
					ex.getClass());
			if (ex.getMessage() != null)
				reason += "\n" + ex.getMessage();
		}
	}

	public String getFullMessage() {
		String msg = getMessage() != null ? getMessage() : "";
		if (reason != null)
			msg += "\n\n" + reason;
		return msg;
	}
}
