package SourceFile;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;

/**
 * Subclass of IOException, so callers that already handle IO errors also catch TLS setup failures.
 */
public class SslSetupException extends IOException {
	/**
	 * Constructs an {@code IOException} with the specified detail message.
	 *
	 * @param message The detail message (which is saved for later retrieval by the
	 *                {@link #getMessage()} method)
	 */
	public SslSetupException( @NonNls String message ) {
		super( message );
	}

	public SslSetupException( @NonNls String message, Throwable e ) {
		// The cause is folded into the message text only and is not kept as the exception's cause.
		super( message + ". Reason: " + e.getMessage() );
	}
}
