/*
 * Shows the audit log as a table backed by a lazily created AuditLogTableModel, with an
 * EventDetailPanel for the selected entry. Entries are loaded by getHeaderText or by the
 * LoadAuditLogAction from createAction, and a selected row reaches the detail panel through
 * showItem and showEntry.
 */
package SourceFile;

import java.util.List;

public class AuditLogPage extends BasePanel {

  @Override
  protected boolean hasColumnMenu() {
    return false;
  }

  @Override
  protected AbstractModelEditor<AuditEntry> getTitle() {
    // Created lazily and kept; showEntry uses this field directly, so getTitle must have run
    // before an item is shown.
    if (detailPanel == null) detailPanel = new EventDetailPanel(this);
    return detailPanel;
  }

  @Override
  protected List<ObservableTab<AuditEntry>> onEnter() {
    return null;
  }

  @Override
  protected AbstractDataTableModel<AuditEntry> onLeave() {
    if (model == null) model = new AuditLogTableModel();
    return model;
  }

  protected void onEntryAdded(AuditEntry entry) {}

  protected void showEntry(AuditEntry e) {
    detailPanel.applyValue(e);
  }

  @Override
  protected void getHeaderText() {
    // Passes null to loadEntries and needs model to exist already, which onLeave creates.
    model.setEntries(AuditLog.loadEntries(null));
  }

  @Override
  protected String isShowErrorDialog() {
    return "Audit-Logs";
  }

  @Override
  public String getSubtitle() {
    return "Audit-Logs";
  }

  @Override
  public String getFinishError() {
    return isShowErrorDialog();
  }

  @Override
  public String getIconName() {
    return "audit_log";
  }

  @Override
  public String getAction() {
    return null;
  }

  @Override
  public ActionTask createAction() {
    return new LoadAuditLogAction(this);
  }

  @Override
  protected void setData(Object data) {
    // onEntryAdded is empty here: the log is read-only, so nothing is written back.
    onEntryAdded((AuditEntry) data);
  }

  @Override
  protected void showItem(Object item) {
    showEntry((AuditEntry) item);
  }

  AuditLogTableModel model;
  private EventDetailPanel detailPanel;
}
