/*
 * Survey table model for course selection whose columns are built once and cached, with the
 * SelectedColumn checkbox inserted as the first column.
 */
package SourceFile;

import java.util.ArrayList;

class FilteredSelectionTableModel extends SurveyTableModel {

	final SelectionTableView view;
	private ArrayList<TableColumn2<?>> columns;

	FilteredSelectionTableModel(SelectionTableView view) {
		super(true);
		this.view = view;
	}

	@Override
	public ArrayList<TableColumn2<?>> createColumns() {
		if (columns == null) {
			columns = super.createColumns();
			// Added only on the first call, so repeated calls never add a second checkbox column.
			columns.add(0, new SelectedColumn(view));
		}
		return columns;
	}

	protected String getLabelColumn() {
		return view.dialog.label;
	}
}
