/*
 * Checkbox column that shows, for each row, whether that row's course is in the dialog's shared
 * selectedItems set; editing the cell adds the course to that set or removes it.
 */
package SourceFile;

class SelectedColumn extends TableColumn2 {

	final SelectionTableView view;

	SelectedColumn(SelectionTableView view) {
		this.view = view;
	}

	public Boolean isSelected(int rowIndex) {
		return view.dialog.selectedItems.contains(view.table2.getRowItem(rowIndex));
	}

	@Override
	public String getName3() {
		return "Gewählt";
	}

	@Override
	protected Class<Boolean> getType() {
		return Boolean.class;
	}

	@Override
	protected int getWidth() {
		return 60;
	}

	/**
	 * selected must be non-null because it is unboxed, and adding a course already in the set
	 * changes nothing.
	 */
	protected void setSelected(Boolean selected, int index) {
		Course item = view.table2.getRowItem(index);
		if (selected) {
			view.dialog.selectedItems.add(item);
		} else {
			view.dialog.selectedItems.remove(item);
		}
	}

	@Override
	public boolean isCellEditable(int index) {
		return true;
	}

	@Override
	protected void setRowValue(Object value, int index) {
		setSelected((Boolean) value, index);
	}

	@Override
	public Object getValue(int index) {
		return isSelected(index);
	}
}
