/*
 * Supplies the details column, showing each entry's getSummary text, while the detail panel shows
 * the entry's full getText instead.
 */
package SourceFile;

class DetailsColumn extends TableColumn2 {
  DetailsColumn(AuditLogTableModel model) {
    this.model = model;
  }

  @Override
  public String getName3() {
    return "Details";
  }

  public String getDetails(int index) {
    return model.getEntry(index).getSummary();
  }

  @Override
  protected Class<String> getType() {
    return String.class;
  }

  @Override
  public Object getValue(int row) {
    return getDetails(row);
  }

  final AuditLogTableModel model;
}
