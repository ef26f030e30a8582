package SourceFile;

/**
 * Wird geworfen, wenn ein bei einem Import ungültiger Wert gesetzt werden soll. 
 */
public class ImportValueException extends RuntimeException {

	/**
	 * The message is shown to the user as the import error for the value.
	 */
	public ImportValueException(String message){
		super(message);
	}
	
}
