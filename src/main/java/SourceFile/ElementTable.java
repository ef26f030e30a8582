/*
 * Table for an ElementPanel's string list model. Delete and Backspace remove the selected rows,
 * and a write past the last row grows the model first. Editors and renderers come from the model's
 * columns, matched by name.
 */
package SourceFile;

import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Special table based on the {@link ModelTable}, which determines the table editor and renderer from the column model.
 */
public class ElementTable extends ModelTable {

    final ElementPanel panel;

    ElementTable(ElementPanel panel, StringListTableModel model) {
        super(model, true);
        this.panel = panel;
        this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        // map delete key to remove selected rows
        InputMap inputMap = getInputMap();
        inputMap.put(KeyStroke.getKeyStroke("DELETE"), "removeSelectedRows");
        inputMap.put(KeyStroke.getKeyStroke("BACKSPACE"), "removeSelectedRows");

        // Both keys run RemoveRowsAction, which removes the selected rows through the panel and
        // refreshes its toolbars.
        getActionMap().put("removeSelectedRows", new RemoveRowsAction(this, panel));
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // A null value is dropped without touching the model.
        if (value == null) {
            return;
        }

        // resize storage
        for (int rowCount = rowIndex - getRowCount() + 1; rowCount-- > 0;) {
            // Adds rowIndex - getRowCount() + 1 empty entries, passing -1 as RowMover does when
            // nothing is selected. Example: with 3 rows and rowIndex 5, three inserts run, so row
            // 5 exists before the value is set.
            panel.getModel().insertEntry(-1);
        }
        super.setValueAt(value, rowIndex, columnIndex);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        for (TableColumn2 column2 : panel.getModel().getColumns()) {
            if (Messages.equalsCollated(column2.getName3(), getColumnName(column))) {
                TableCellEditor editor = column2.getEditor(row);
                if (editor != null) {
                    return editor;
                }
                else {
                    return super.getCellEditor(row, column);
                }
            }
        }
        return super.getCellEditor(row, column);
    }

    /**
     * Uses the same lookup as getCellEditor: the first column whose name matches under collation
     * decides, with the default renderer as fallback.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        for (TableColumn2 column2 : panel.getModel().getColumns()) {
            if (Messages.equalsCollated(column2.getName3(), getColumnName(column))) {
                TableCellRenderer renderer = column2.getRenderer(row);
                if (renderer != null) {
                    return renderer;
                }
                else {
                    return super.getCellRenderer(row, column);
                }
            }
        }
        return super.getCellRenderer(row, column);
    }
}
