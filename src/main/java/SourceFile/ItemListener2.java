/*
 * Has one abstract method plus a default alias, so a lambda written for setFormat also answers
 * setCharset.
 */
package SourceFile;

/**
 * Receives the character encoding chosen for a CSV file.
 */
public interface ItemListener2 {

	void setFormat(TextEncoding format);

	/**
	 * Same as {@link #setFormat(TextEncoding)}, under the name the CSV step uses.
	 */
	default void setCharset(TextEncoding charset) {
		setFormat(charset);
	}
}
