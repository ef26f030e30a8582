/*
 * Lets each column of the owner's DAnswerRangeTableModel choose the cell editor for each row.
 */
package SourceFile;

import javax.swing.table.TableCellEditor;

/**
 * Special table implementation to use an appropriate editor for the table.
 */
class EditorTable extends ModelTable {

    final TablePanel owner;

    EditorTable(TablePanel owner, DAnswerRangeTableModel model) {
        super(model, true);
        this.owner = owner;
    }

    /**
     * The first model column whose name matches the view column name under collated comparison
     * decides. It supplies its editor for the row, or the default when it has none; with no match
     * at all, the default applies.
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        for (TableColumn2 column2 : owner.model.getColumns()) {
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

}
