/*
 * Table for the code plan dialog that takes the renderer and editor of the code plan value column
 * from that column object and uses the defaults for every other column.
 */
package SourceFile;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

class CodePlanTable extends JTable {

	final CategoryCodePlanDialog dialog;

	public CodePlanTable(CategoryCodePlanDialog dialog, CodePlanTableModel tableModel) {
		super(tableModel);
		this.dialog = dialog;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// Columns are matched by a collated comparison with the view column name, so the lookup
		// still finds the value column after columns are moved.
		for (TableColumn2<?> c : dialog.tableModel.getColumns()) {
			if (Messages.equalsCollated(c.getName3(), getColumnName(column)) && c instanceof CodePlanValueColumn) {
				return c.getRenderer(row);
			}
		}
		return super.getCellRenderer(row, column);
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		for (TableColumn2<?> c : dialog.tableModel.getColumns()) {
			if (Messages.equalsCollated(c.getName3(), getColumnName(column)) && c instanceof CodePlanValueColumn) {
				TableCellEditor editor = c.getEditor(row);
				// A column without its own editor falls back to the table's default editor.
				if (editor == null) {
					editor = super.getCellEditor(row, column);
				}
				return editor;
			}
		}
		return super.getCellEditor(row, column);
	}

}
