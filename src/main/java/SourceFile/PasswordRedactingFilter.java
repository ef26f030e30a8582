/*
 * Log filter that asks an optional delegate first and allows every record when there is none; it
 * masks basic-auth credentials only in records it lets through.
 */
package SourceFile;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import org.jetbrains.annotations.Nullable;

public class PasswordRedactingFilter implements Filter {

	@Nullable
	private final Filter delegate;

	public PasswordRedactingFilter(@Nullable Filter delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		boolean isLoggable = delegate == null || delegate.isLoggable(record);
		String message = record.getMessage();
		if(message != null && isLoggable) {
			// Everything after "Authorization: Basic" to the end of that line becomes <password>,
			// so "Authorization: Basic abc" turns into "Authorization: Basic <password>".
			record.setMessage(message.replaceAll("(Authorization: *Basic *)(.*)", "$1<password>"));
		}

		return isLoggable;
	}

}
