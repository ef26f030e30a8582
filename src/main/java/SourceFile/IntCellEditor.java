/*
 * Table cell editor that edits in a field made for the given size.
 */
package SourceFile;

import javax.swing.DefaultCellEditor;

class IntCellEditor extends DefaultCellEditor
{
	public IntCellEditor(int size)
	{
		super(ComponentFactory.createSizedField3(size));
	}

}
