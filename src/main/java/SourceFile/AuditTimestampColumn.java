/*
 * Supplies the timestamp column of the audit table, reading each entry's Date from the shared
 * model and declaring Date as the column type.
 */
package SourceFile;

import java.util.Date;

import javax.swing.table.TableCellRenderer;

class AuditTimestampColumn extends TableColumn2 {
  AuditTimestampColumn(AuditLogTableModel model) {
    this.model = model;
  }

  @Override
  public String getName3() {
    return "Zeitstempel";
  }

  public Date getTimestamp(int index) {
    return model.getEntry(index).getDate();
  }

  @Override
  protected Class<Date> getType() {
    return Date.class;
  }

  @Override
  public TableCellRenderer getRenderer(int index) {
    // A new DateCellRenderer is made on each call; the index is not used.
    return new DateCellRenderer();
  }

  @Override
  public Object getValue(int row) {
    return getTimestamp(row);
  }

  final AuditLogTableModel model;
}
