/*
 * Supplies the account column of the audit table: for each row it asks the shared
 * AuditLogTableModel for the entry by index and shows its describeUser text.
 */
package SourceFile;

class AuditAccountColumn extends TableColumn2 {
  AuditAccountColumn(AuditLogTableModel model) {
    this.model = model;
  }

  @Override
  public String getName3() {
    return "Konto";
  }

  public String getAccount(int index) {
    return model.getEntry(index).describeUser();
  }

  @Override
  protected Class<String> getType() {
    return String.class;
  }

  @Override
  public Object getValue(int row) {
    return getAccount(row);
  }

  final AuditLogTableModel model;
}
