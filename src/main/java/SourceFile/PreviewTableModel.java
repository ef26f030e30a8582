/*
 * Backs the preview table with the split file lines placed below a leading chooser row. Its column
 * count comes from the owner's choosers, not from the data, so lines of different length all fit
 * the same columns.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class PreviewTableModel extends AbstractTableModel {

	/**
	 * values shown in the preview
	 */
	private final List<String[]>		rows	= new ArrayList<String[]>();

	// parent panel
	final ColumnAssignPanel owner;


	PreviewTableModel(final ColumnAssignPanel owner) {
		this.owner = owner;
	}


	/**
	 * Fires no table event; the panel calls refreshColumns afterwards.
	 */
	void setRows(final List<String[]> rows) {
		this.rows.clear();
		this.rows.addAll(rows);
	}


	@Override
	public int getRowCount() {
		// One extra row for the chooser row at index 0.
		return this.rows.size() + 1;
	}


	@Override
	public int getColumnCount() {
		return this.owner.choosers.size();
	}


	@Override
	public String getColumnName(final int columnIndex) {
		return Messages.getString("importfile.it.column") + (columnIndex + 1);
	}


	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		return String.class;
	}


	@Override
	public boolean isCellEditable(final int rowIndex,
							 final int columnIndex) {
		return (rowIndex == 0);
	}


	@Override
	public Object getValueAt(final int row,
							 final int col) {
		if (row == 0) {
			return "";
		}
		final String[] rowObj = this.rows.get(row - 1);
		// Lines with fewer fields than there are choosers show empty cells, and fields beyond the
		// chooser count are not shown.
		return col < rowObj.length ? rowObj[col] : "";
	}

}
