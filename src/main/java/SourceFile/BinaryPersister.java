/*
 * Lets callers read and store a file-valued setting through a TextStore, as a file, as raw text,
 * as evaluated text or as a plain value. Most reads, and both writes, come in two forms, one
 * taking a position and one without it.
 */
package SourceFile;

import java.io.File;

/**
 * A setting whose value is a file, such as a logo or a favicon, stored in the database beside the
 * text values. The settings of the binary kind implement it, so the presets and the favicon page
 * can read and write the file without knowing the setting's class.
 */
public interface BinaryPersister {

	/**
	 * The help text of the setting.
	 */
	String getDescription();

	/**
	 * The name the stored file gets, without the folder.
	 */
	String getFileName();

	/**
	 * The folder that relative references in the stored content are resolved against.
	 */
	String getBasePath();

	/**
	 * The stored file at the position, or null if none is stored.
	 */
	File readFile(TextStore p);

	/**
	 * Like readFile(TextStore), but for the given position.
	 */
	File readFile(TextStore p, int pos);

	/**
	 * The stored content at the position as text.
	 */
	String readContent(TextStore p, int pos);

	/**
	 * The stored value with its placeholders filled.
	 */
	String readEvaluated(TextStore p);

	String readValue(TextStore p);

	/**
	 * Stores the file under the name; a null file removes the stored one. Returns whether anything
	 * was stored.
	 */
	boolean writeBinaryValue(TextStore p, File binaryContent, String filename, String suffix);

	/**
	 * Like the variant without a position, but stores at the given position.
	 */
	boolean writeBinaryValue(TextStore p, int pos, File binaryContent, String filename, String suffix);
}
