/*
 * Callback interface with one no-argument method for a change of column selection.
 */
package SourceFile;

public interface ColumnSelectionListener {
	
	public void columSelectionChanged();

}
