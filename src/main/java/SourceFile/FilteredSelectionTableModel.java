package SourceFile;

import java.util.ArrayList;

class FilteredSelectionTableModel extends RowTableModel {

	final SelectionTableView view;
	private ArrayList<TableColumn2<?>> columns;

	FilteredSelectionTableModel(SelectionTableView view) {
		super(true);
		this.view = view;
	}

	/**
	 * Built once; the selection column is put first, before the inherited columns.
	 */
	@Override
	public ArrayList<TableColumn2<?>> getColumns() {
		if (columns == null) {
			columns = super.getColumns();
			columns.add(0, new SelectedColumn(view));
		}
		return columns;
	}

	@Override
	protected String getLabelColumn() {
		return view.dialog.label;
	}
}
