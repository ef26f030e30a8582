package SourceFile;

/**
 * Thrown when a report part with QR codes cannot be written.
 */
public class QrCodeException extends Exception {

	public QrCodeException(String message) {
		super(message);
	}
}
