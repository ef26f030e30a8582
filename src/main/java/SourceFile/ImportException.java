package SourceFile;

/**
 * Exception carrying a message and, where one stopped the import, its cause. Unchecked: many
 * callers declare or catch it, others let it pass without declaring it.
 */
public class ImportException extends RuntimeException {
	/**
	 * Without a message, for failures whose cause the caller reports itself.
	 */
	public ImportException() {
	}

	public ImportException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure that stopped the import as the cause.
	 */
	public ImportException(String message, Throwable cause) {
		super(message, cause);
	}

	public ImportException(Throwable cause) {
		super(cause);
	}
}
