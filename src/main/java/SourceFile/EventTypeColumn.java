/*
 * Supplies the event type column ("Typ"), showing the label of each entry's event type, read from
 * the shared model by row index.
 */
package SourceFile;

class EventTypeColumn extends TableColumn2 {
  EventTypeColumn(AuditLogTableModel model) {
    this.model = model;
  }

  @Override
  public String getName3() {
    return "Typ";
  }

  public String getEventType(int index) {
    return model.getEntry(index).getEventType().getLabel();
  }

  @Override
  protected Class<String> getType() {
    return String.class;
  }

  @Override
  public Object getValue(int row) {
    return getEventType(row);
  }

  final AuditLogTableModel model;
}
