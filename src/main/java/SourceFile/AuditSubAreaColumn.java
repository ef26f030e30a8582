/*
 * Supplies the sub-area column ("Teilbereich") of the audit table, reading each row's
 * describeParticipant text from the shared AuditLogTableModel by index.
 */
package SourceFile;

class AuditSubAreaColumn extends TableColumn2 {
  AuditSubAreaColumn(AuditLogTableModel model) {
    this.model = model;
  }

  @Override
  public String getName3() {
    return "Teilbereich";
  }

  public String getSubArea(int index) {
    return model.getEntry(index).describeParticipant();
  }

  @Override
  protected Class<String> getType() {
    return String.class;
  }

  @Override
  public Object getValue(int row) {
    return getSubArea(row);
  }

  final AuditLogTableModel model;
}
