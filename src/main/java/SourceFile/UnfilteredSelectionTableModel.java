/*
 * Standard event table model for course selection whose cached columns start with the
 * SelectedColumn checkbox; SelectionTableView uses it when Initializer.isQuestorPro() returns
 * false.
 */
package SourceFile;

import java.util.ArrayList;

class UnfilteredSelectionTableModel extends EventTableModelStandard {

	final SelectionTableView view;
	private ArrayList<TableColumn2<?>> columns;

	UnfilteredSelectionTableModel(SelectionTableView view) {
		super(true);
		this.view = view;
	}

	@Override
	public ArrayList<TableColumn2<?>> createColumns() {
		if (columns == null) {
			columns = super.createColumns();
			// Inserted once; later calls return the cached list unchanged.
			columns.add(0, new SelectedColumn(view));
		}
		return columns;
	}

	protected String getLabelColumn() {
		return view.dialog.label;
	}
}
