/*
 * Table model behind the error log. It holds the loaded entries and exposes five columns, in the
 * order timestamp, account, sub-area, project and action, and each column reads its cell through
 * getRow.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class ErrorLogTableModel
extends AbstractDataTableModel {
    private List<InternalErrorEntry> rows;
    private TableColumn2<?>[] columns8;

    /**
     * Replaces the rows with a copy of the given list, so later changes to the caller's list do
     * not reach the table.
     */
    public void applyColumnWidths(List list) {
        this.rows = new ArrayList<InternalErrorEntry>(list);
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        if (this.columns8 == null) {
            LinkedList<TableColumn2<?>> linkedList = new LinkedList<TableColumn2<?>>();
            linkedList.add(new TimestampColumn(this));
            linkedList.add(new AccountColumn(this));
            linkedList.add(new SubAreaColumn2(this));
            linkedList.add(new ProjectColumn(this));
            linkedList.add(new ActionColumn(this));
            this.columns8 = linkedList.toArray(new TableColumn2[0]);
        }
        return this.columns8;
    }

    @Override
    protected String getConfigName() {
        return "internalerror";
    }

    @Override
    public int getRowCount() {
        if (this.rows == null) {
            return 0;
        }
        return this.rows.size();
    }

    public InternalErrorEntry getRow(int n) {
        // Needs rows set by applyColumnWidths first; getRowCount reports zero until then.
        return this.rows.get(n);
    }

    @Override
    public Object getRowObject(int n) {
        return this.getRow(n);
    }
}
