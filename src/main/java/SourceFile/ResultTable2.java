package SourceFile;

import java.awt.Component;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Column menu for a result table whose export dialog works on the wrapped JTable; the remaining
 * public methods forward to inherited ones.
 */
class ResultTable2<T> extends TableColumnMenu<T> {
	private JTable table;

	public ResultTable2(JTable table, String string, ColumnTableModel<T> columnTableModel_AbstractDataTableModel,
			TableColumnModel columnModel, boolean doPrint, List<JMenuItem> actions) {
		super(string, columnTableModel_AbstractDataTableModel, columnModel, doPrint, true, actions);
		this.table = table;
	}

	@Override
	protected TableExportDialog createColumns() {
		// The config name is the table name prefixed with "ts.", for example "results" becomes
		// "ts.results".
		return new ExportTableDialog(table, "ts." + tableName, tableModel);
	}

	/** Same as {@link #hasMenuItems()}. */
	public boolean hasEntries() {
		return hasMenuItems();
	}

	/** Same as {@link #showMenu(Component, int, int)}. */
	public void showAt(Component source, int x, int y) {
		showMenu(source, x, y);
	}

	/** Same as {@link #addListener(ColumnSelectionListener)}. */
	public void setChangeListener(ColumnSelectionListener listener) {
		addListener(listener);
	}
}
