/*
 * Reads everything live from the owning DualListEditor and holds no rows of its own. The row count
 * is the size of the editor's keys list, column 0 shows whether a key is in selectedKeys, and
 * column 1 shows the key as the left formatter writes it. AbstractTableModel's default leaves
 * every cell uneditable.
 */
package SourceFile;

import javax.swing.table.AbstractTableModel;

/**
 * The key list on the left of a {@link DualListEditor}: one row per key, in the editor's key order,
 * with a check box that shows whether the key is selected and the key as the editor's left
 * formatter writes it. Keys are selected through the editor's buttons, which repaint the table.
 */
class KeyTableModel<L> extends AbstractTableModel {

    private static final int SELECTED_COLUMN = 0;

    private final DualListEditor<L, ?> owner;

    KeyTableModel(DualListEditor<L, ?> owner) {
        this.owner = owner;
    }

    @Override
    public int getRowCount() {
        return owner.keys.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        // The check box column has an empty header; the key column takes the editor's left title.
        return column == SELECTED_COLUMN ? "" : owner.leftTitle;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == SELECTED_COLUMN ? Boolean.class : String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        L key = owner.keys.get(row);
        if (column == SELECTED_COLUMN) {
            return owner.selectedKeys.contains(key);
        }
        return owner.getLeftFormatter().format(key);
    }
}
