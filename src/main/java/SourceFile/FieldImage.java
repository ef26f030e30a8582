/*
 * Holds one image's file, its size in the field and its bytes. Only the mime type is derived,
 * once, from the file in the constructor.
 */
package SourceFile;

import java.io.File;

/**
 * An image shown in the answer field of a free text question, as written into a catalog export:
 * the file, its size in the field, its content and its data type.
 */
public class FieldImage {
	public final File file;
	public final int width;
	public final int height;
	public final byte[] data;
	/** Taken from the file's extension, or null when it is not known. */
	public final String mimeType;

	public FieldImage(File file, int width, int height, byte[] data) {
		this.file = file;
		this.width = width;
		this.height = height;
		this.data = data;
		// Computed once from the file's extension; the file must therefore be given when the
		// object is built.
		this.mimeType = MimeTypes.getMimeType(file);
	}
}
