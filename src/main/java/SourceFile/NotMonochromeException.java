/*
 * ImageLoadException without a message, which LoadedImage reports as a not-monochrome image.
 */
package SourceFile;

public class NotMonochromeException extends ImageLoadException {
	public NotMonochromeException() {
		// The cast selects the String constructor; a plain null would be ambiguous with the
		// Throwable one.
		super((String) null);
	}
}
