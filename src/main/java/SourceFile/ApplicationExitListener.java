/*
 * Callback contract for code that must react to the application exiting.
 */
package SourceFile;

public interface ApplicationExitListener {
	public void applicationExit();
}
