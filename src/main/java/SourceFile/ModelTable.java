/*
 * JTable bound to a column-based model that takes the renderer and editor for each cell from the
 * model's own column objects, matching them to the view column by collated name. It applies a
 * configurable font size, sizes rows to fit that font and uses its own header class. Every column
 * add, remove, move or margin change first ends an active edit, committing it when the editor
 * accepts the value and cancelling it otherwise.
 */
package SourceFile;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ModelTable<T> extends JTable {
    ColumnTableModel<T> model;

    public ModelTable(ColumnTableModel<T> model) {
        super(model);
        this.model = model;
        // A positive "tabviewfs" setting replaces the default font size; zero or a negative value
        // keeps the default.
        int c = Config.getInt("tabviewfs");
        if (c > 0) applyFont(SwingHelpers.deriveFontSize(this.getFont(), c));
        // Standard Swing client property that stops the current edit when focus leaves the table.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

    }

    /**
     * A table on any column model; editable locks or unlocks the model's cells (see
     * {@link ColumnTableModel#setEditable}).
     */
    public ModelTable(ColumnTableModel<T> model, boolean editable) {
        this(model);
        model.setEditable(editable);
    }

    public void applyFont(Font bodyfont) {
        JLabel dummy = new JLabel("Beispieltext");
        dummy.setFont(bodyfont);
        // Row height follows the preferred height of a label in the new font, and is never less
        // than 15 pixels.
        this.setRowHeight(Math.max(15, dummy.getPreferredSize().height));
        this.setFont(bodyfont);
        this.getTableHeader().setFont(bodyfont);
    }


    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Fills the viewport width only when auto-resize is on and the table sits directly in a
        // viewport; with auto-resize off the columns keep their widths and the table scrolls
        // horizontally.
        return autoResizeMode != AUTO_RESIZE_OFF && getParent() instanceof JViewport;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Columns are matched by display name rather than by position, so the match still holds
        // after columns are reordered; view rows are converted to model rows because sorting can
        // change the row order.
        for (TableColumn2<?> col : model.getColumns()) {
            if (Messages.equalsCollated(col.getName3(), getColumnName(column))) {
                TableCellRenderer result = null;
                try {
                    result = col.getRenderer(convertRowIndexToModel(row));
                } catch (IndexOutOfBoundsException ignored) {
                }
                if (result != null) return result;
                else {
                    return super.getCellRenderer(row, column);
                }
            }
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        int row1 = convertRowIndexToModel(row);
        for (TableColumn2<?> col : model.getColumns()) {
            if (Messages.equalsCollated(col.getName3(), getColumnName(column))) {
                TableCellEditor result = col.getEditor(row1);
                if (result == null) {
                    result = super.getCellEditor(row1, column);
                }
                Object o = null;
                // Every editor that reaches this point must be a DefaultCellEditor, or the cast
                // throws; for an auto-sizing combo box its current selection is passed on as the
                // cell value, otherwise null is passed.
                if (((DefaultCellEditor) result).getComponent() instanceof AutoSizeComboBox) {
                    o = ((AutoSizeComboBox) ((DefaultCellEditor) result).getComponent()).getSelectedItem();
                }
                Component c = result.getTableCellEditorComponent(this, o, false, row1, column);
                // Preparing the component here lets its font be set to the table's font size
                // before the editor is shown.
                c.setFont(SwingHelpers.deriveFontSize(c.getFont(), getFont().getSize()));
                return result;
            }
        }
        return super.getCellEditor(row1, column);
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new ModelTableHeader(this, columnModel);
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        super.editingCanceled(e);
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);
    }

    protected void stopEditing() {
        // Does nothing when no cell is being edited.
        if (!isEditing()) return;
        TableCellEditor editor = getCellEditor();

        if (editor != null) {
            // Tries to commit the edited value first; if the editor rejects it, the edit is
            // discarded so that the column change can go ahead.
            if (!editor.stopCellEditing()) {
                editor.cancelCellEditing();
            }
        }
    }

    @Override
    public void columnMoved(TableColumnModelEvent e) {
        // Ends editing before the column change so the editor is not left over a moved, removed,
        // added or resized column.
        stopEditing();
        super.columnMoved(e);
    }

    @Override
    public void columnRemoved(TableColumnModelEvent e) {
        stopEditing();
        super.columnRemoved(e);
    }

    @Override
    public void columnMarginChanged(ChangeEvent e) {
        stopEditing();
        super.columnMarginChanged(e);
    }

    @Override
    public void columnAdded(TableColumnModelEvent e) {
        stopEditing();
        super.columnAdded(e);
    }
}
