/*
 * Implementers provide only setCsvChars. setDelimiters forwards its arguments in the same order:
 * the column delimiter as the separator and the text delimiter as the quote.
 */
package SourceFile;

/**
 * Receives the two delimiters of a CSV file: the one between columns and the one around texts.
 */
public interface CharPairListener {

	void setCsvChars(char separator, char quoteChar);

	/**
	 * Same as {@link #setCsvChars(char, char)}, under the name the CSV step uses.
	 */
	default void setDelimiters(char columnDelimiter, char textDelimiter) {
		setCsvChars(columnDelimiter, textDelimiter);
	}
}
