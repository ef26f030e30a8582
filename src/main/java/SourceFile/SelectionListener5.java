/*
 * Callback with no arguments for selection changes.
 */
package SourceFile;

public interface SelectionListener5
{
	void selectionChanged();
}
