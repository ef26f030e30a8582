/*
 * Checked exception that carries a message and, optionally, a cause.
 */
package SourceFile;

public class DataException3 extends Exception {
	public DataException3(String string) {
		super(string);
	}

	public DataException3(String string, Throwable e) {
		super(string, e);
	}

}
