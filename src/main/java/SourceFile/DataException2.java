/*
 * Checked exception for data failures that carries a message and, through the second constructor,
 * the underlying cause.
 */
package SourceFile;

import java.util.logging.Logger;

public class DataException2 extends Exception {
	@SuppressWarnings("unused")
	private static final Logger LOG = Logger
			.getLogger(DataException2.class.getName());

	public DataException2(final String message) {
		super(message);
	}

	public DataException2(final String message, final Throwable cause) {
		super(message, cause);
	}

}
