package SourceFile;

/**
 * Exception, wenn Auswahl unsinnig wäre
*/
class SelectionException extends Exception {
	/**
	 * Erzeuge neue SelectionException
	 * @param message Fehlermessage
	 */
	public SelectionException(final String message) {
		// The message is shown directly to the user, so it should be readable text.
		super(message);
	}
}
