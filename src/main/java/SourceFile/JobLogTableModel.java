/*
 * Table model for the server job log. It keeps the log entries in one list that setRows refills,
 * and it builds its six columns once, on the first getColumns call.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Shows the job log.
 */
class JobLogTableModel extends FilteredTableModel {
    
    private TableColumn2<?>[] columns;
    private final List<ServerJobLog> rows = new ArrayList<>();
    
    /**
     * Copies into the existing list instead of replacing it, so the list returned by getItems
     * stays the same object.
     */
    void setRows(List rows) {
        this.rows.clear();
        this.rows.addAll(rows);
    }

    @Override
    public TableColumn2<?>[] getColumns() {
        if (Objects.isNull(this.columns)) this.columns = new TableColumn2[] {new TaskTypeColumn(this),
                new DescriptionColumn3(this), new StatusColumn2(this), new ExecutionTimeColumn(this),
                new NoteColumn2(this), new DurationColumn3(this)};
        return this.columns;
    }

    @Override
    protected String getConfigName() { return "JobLogTableModel"; }

    /**
     * An index at or past the end gives null instead of an exception.
     */
    public ServerJobLog getRow(int index) { return (index<this.rows.size()? this.rows.get(index): null); }

    @Override
    public int getRowCount() { return this.rows.size(); }
    
    @Override
    protected List<ServerJobLog> getItems() { return this.rows; }
    
    @Override
    public Object getRowObject(int i) { return getRow(i); }
}
