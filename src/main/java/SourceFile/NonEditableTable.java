package SourceFile;

import javax.swing.JTable;

/**
 * This is a {@link JTable} which is not editable, i.e. all its cells are non-editable.
 */
class NonEditableTable extends JTable {
	/**
	 * Blocks editing of every cell, including by double click.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
