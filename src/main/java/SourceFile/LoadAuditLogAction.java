/*
 * Background action that first records a view-audit-log event for the current user, then reloads
 * all entries into the page's model and refreshes the page.
 */
package SourceFile;

class LoadAuditLogAction extends ActionTask {
  LoadAuditLogAction(AuditLogPage page) {
    this.page = page;
  }

  @Override
  public void execute() {
    AuditLog.logEventWithContext(AuditEventType.VIEW_AUDIT_LOG, Application.getUser(), null, null, "");
    page.model.setEntries(AuditLog.loadEntries(this));
    page.refresh();
  }

  @Override
  public String getName() {
    return "Laden";
  }

  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.SINGLE;
  }

  final AuditLogPage page;
}
