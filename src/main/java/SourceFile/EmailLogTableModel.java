/*
 * Base table model for email-log lists: subclasses fill entries and set rowCount, and the columns
 * read their rows directly from entries.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.List;

public abstract class EmailLogTableModel extends AbstractDataTableModel {
    int rowCount;
    List<PersonMailLog> entries = new ArrayList<>();
    protected TableColumn2<?>[] columnsCache;

    @Override
    protected String getConfigName() {
        return "de.talvano.zensus.gui.views.TableModelEmailLog";
    }

    public PersonMailLog getEntry(int rowIndex) {
        return entries != null ? entries.get(rowIndex) : null;
    }

    @Override
    public int getRowCount() {
        // Reports rowCount and not entries.size(), so subclasses have to keep the two in step.
        return rowCount;
    }

    @Override
    public Object getRowObject(int row) {
        return getEntry(row);
    }
}
