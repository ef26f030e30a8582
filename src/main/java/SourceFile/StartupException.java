/*
 * Checked exception that carries the Main instance it was raised for.
 */
package SourceFile;

import de.talvano.zensus.gui.Main;

public class StartupException extends Exception {

	final Main main;

	public StartupException(Main main) {
		this.main = main;
	}
}
