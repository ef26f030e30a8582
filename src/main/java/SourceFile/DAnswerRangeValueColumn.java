/*
 * Editable column for the answer text of each row. It reads and writes the owning model's rows
 * list directly and takes its header from the range type's item name.
 */
package SourceFile;

import javax.swing.table.TableCellEditor;

public class DAnswerRangeValueColumn extends TableColumn2 {
	final DAnswerRangeTableModel owner;

	protected DAnswerRangeValueColumn(DAnswerRangeTableModel owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean isEditable() {
		return !owner.readOnly;
	}

	@Override
	public TableCellEditor getEditor(int row) {
		// Each call returns a new multiline editor.
		return new MultilineCellEditor();
	}

	protected void storeValue(String newValue, int row) {
		// An edit is dropped while the model is read-only, or when the row index is at or beyond
		// the current row count.
		if (!(owner.readOnly || row >= owner.rows.size())) {
			owner.rows.set(row, newValue);
			// The listener is told first, then only this row is redrawn.
			owner.notifyChanged();
			owner.fireTableRowsUpdated(row, row);
		}
	}

	@Override
	public String getName3() {
		return owner.rangeType.getItemName();
	}

	@Override
	protected int getScreenWidth() {
		return 1400;
	}

	@Override
	protected int getDefaultWidth() {
		return 250;
	}

	@Override
	protected Class<String> getType() {
		return String.class;
	}

	public String getCellText(int i) {
		return owner.getRowText(i);
	}

	@Override
	protected void setRowValue(Object value, int row) {
		storeValue((String) value, row);
	}

	@Override
	public Object getValue(int rowIndex) {
		return getCellText(rowIndex);
	}
}
