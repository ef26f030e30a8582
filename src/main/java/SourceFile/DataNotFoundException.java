/*
 * Being a DataException subtype, it is also caught by handlers for DataException.
 */
package SourceFile;

/**
 * Data that a task needs is not stored in the database.
 */
public class DataNotFoundException extends DataException {

	public DataNotFoundException(String message) {
		super(message);
	}
}
