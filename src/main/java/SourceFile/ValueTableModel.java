/*
 * Table model that reads everything live from its owning DualListEditor: the row count and row
 * values from owner.values, the check state from owner.selectedValues and the text from the right
 * formatter, so it keeps no copy of its own and shows the editor's current lists whenever the
 * table repaints.
 */
package SourceFile;

import javax.swing.table.AbstractTableModel;

/**
 * The value list on the right of a {@link DualListEditor}: one row per value, in the editor's value
 * order, with a check box that shows whether the value is selected and the value as the editor's
 * right formatter writes it. Values are selected and moved through the editor's buttons, which
 * repaint the table.
 */
class ValueTableModel<R> extends AbstractTableModel {

    private static final int SELECTED_COLUMN = 0;

    private final DualListEditor<?, R> owner;

    ValueTableModel(DualListEditor<?, R> owner) {
        this.owner = owner;
    }

    @Override
    public int getRowCount() {
        return owner.values.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        // The check box column has an empty header; the value column is headed by the editor's
        // right title.
        return column == SELECTED_COLUMN ? "" : owner.rightTitle;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == SELECTED_COLUMN ? Boolean.class : String.class;
    }

    /**
     * AbstractTableModel's default makes no cell editable, so the check box only shows the state.
     */
    @Override
    public Object getValueAt(int row, int column) {
        R value = owner.values.get(row);
        if (column == SELECTED_COLUMN) {
            return owner.selectedValues.contains(value);
        }
        return owner.getRightFormatter().format(value);
    }
}
