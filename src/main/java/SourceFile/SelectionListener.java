/*
 * Callback without arguments, invoked when some selection has changed.
 */
package SourceFile;

public interface SelectionListener {

	public void selectionChanged();
}
