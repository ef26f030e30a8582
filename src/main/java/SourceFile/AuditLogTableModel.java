/*
 * Table model for the audit log: it holds a copied list of AuditEntry rows, and each column object
 * reads its cell through getEntry with the row index.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class AuditLogTableModel extends AbstractDataTableModel {
  public void setEntries(List entries) {
    // Copies the given list, so later changes to the caller's list do not alter the table.
    this.entries = new ArrayList<AuditEntry>(entries);
  }

  @Override
  public TableColumn2<?>[] getColumns() {
    if( columns == null ) {
      List columnList = new LinkedList();
      columnList.add(new AuditTimestampColumn(this));
      columnList.add(new EventTypeColumn(this));
      columnList.add(new AuditAccountColumn(this));
      columnList.add(new AuditSubAreaColumn(this));
      columnList.add(new AuditProjectColumn(this));
      columnList.add(new DetailsColumn(this));
      // Built once; the insertion order above is the column order in the table.
      columns = (TableColumn2[])columnList.toArray(new TableColumn2[columnList.size()]);
    }
    return columns;
  }

  @Override
  protected String getConfigName() {
    return "auditlog";
  }

  public AuditEntry getEntry(int index) {
    return entries.get(index);
  }

  @Override
  public int getRowCount() {
    // Before the first setEntries call the table has no rows.
    if( entries == null ) {
      return 0;
    } else {
      return entries.size();
    }
  }

  @Override
  public Object getRowObject(int row) {
    return getEntry(row);
  }

  private List<AuditEntry> entries;
  private TableColumn2<?>[] columns;
}
