/*
 * Checked exception carrying only a message, so callers must handle or declare it.
 */
package SourceFile;

/**
 * A data file holds a question definition that cannot be understood.
 */
public class DefinitionException extends Exception {

	public DefinitionException(String message) {
		super(message);
	}
}
