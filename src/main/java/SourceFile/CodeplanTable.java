/*
 * Table for the codeplan dialog that takes its cell renderer and editor from the model's
 * CodeplanValueColumn and flags the dialog as modified only while an edit is being committed.
 */
package SourceFile;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("unchecked")
class CodeplanTable extends JTable {

    final AnswerCodePlanDialog owner;

    public CodeplanTable(AnswerCodePlanDialog owner, CodeplanTableModel tableModel) {
        super(tableModel);
        this.owner = owner;
        new TableClipboardHandler(this, false);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        for (TableColumn2 tc : owner.tableModel.getColumns()) {
            // Columns are matched by display name rather than by index, so the lookup still finds
            // the right column after the user reorders them.
            if (Messages.equalsCollated(tc.getName3(), getColumnName(column))) {
                if (tc instanceof CodeplanValueColumn) {
                    return tc.getRenderer(row);
                }
            }
        }
        return super.getCellRenderer(row, column);
    }


    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        for (TableColumn2 tc : owner.tableModel.getColumns()) {
            if (Messages.equalsCollated(tc.getName3(), getColumnName(column))) {
                if (tc instanceof CodeplanValueColumn) {
                    TableCellEditor tce = tc.getEditor(row);
                    return tce != null ? tce: super.getCellEditor(row, column);
                }
            }
        }
        return super.getCellEditor(row, column);
    }


    @Override
    public void editingStopped(ChangeEvent e) {
        // modified is true only during the commit, so validateCodeplanValue shows error dialogs
        // for a committed edit but stays silent when it computes tooltips.
        owner.modified = true;
        super.editingStopped(e);
        owner.modified = false;
    }
}
