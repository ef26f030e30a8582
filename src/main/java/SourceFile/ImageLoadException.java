/*
 * Checked failure of image loading, built from a message or a wrapped cause.
 */
package SourceFile;

public class ImageLoadException extends Exception {
	public ImageLoadException(String message) {
		super(message);
	}
	public ImageLoadException(Throwable throwable) { super(throwable); }
}
