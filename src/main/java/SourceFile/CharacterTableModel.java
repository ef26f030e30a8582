/*
 * Table model for the character grid, with fixed row and column counts and no editable cells, so
 * clicks select cells rather than edit them.
 */
package SourceFile;

import javax.swing.table.DefaultTableModel;

class CharacterTableModel extends DefaultTableModel {

	final CharacterMapDialog dialog;

	CharacterTableModel(CharacterMapDialog dialog, int rows, int columns) {
		super(rows, columns);
		this.dialog = dialog;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
