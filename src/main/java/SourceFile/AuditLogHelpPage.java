/*
 * Builds the audit perspective from two view groups: an HTML help section and the AuditLogPage
 * that lists the entries. Both are created on the first getViewGroups call and reused afterwards.
 */
package SourceFile;

public class AuditLogHelpPage extends ViewPerspective {
  @Override
  protected AbstractView[][] getViewGroups() {
    // The groups are built once and cached, so the retention months and the list of logged event
    // types reflect the state at the first call only.
    if (pageGroups == null) {
      StringBuilder buffer =
          new StringBuilder(
              "<html>"
                  + HtmlTags.wrapH1("Einsicht in die Audit-Logs")
                  + "Wählen Sie links die Art der Logs, die Sie einsehen möchten.<br/><br/>"
                  + "Die Speicherungsdauer der Logs beträgt "
                  + AuditLogSettings.retentionSetting.getValue(Evaluation.getReportContext())
                  + " Monate.<br/><br/>"
                  + "Es werden folgende Aktionen protokolliert: ");
      buffer.append("<ul>");
      // Only event types for which AuditLog.isLogged is true are listed, in the enum's declaration
      // order; if none are logged the list stays empty.
      for (AuditEventType eventType : AuditEventType.values()) {
        if (AuditLog.isLogged(eventType)) {
          buffer.append("<li>");
          buffer.append(eventType.getLabel());
          buffer.append("</li>");
        }
      }
      buffer.append("</ul>");
      buffer.append("</html>");
      pageGroups =
          new AbstractView[][] {
            {new InfoSection(buffer.toString(), getShortTitle(), "Hilfe", "Hilfe zur Audit-Einsicht")},
            {new AuditLogPage()}
          };
    }
    return pageGroups;
  }

  @Override
  public String getShortTitle() {
    return "Audit";
  }

  @Override
  public String getDescription() {
    return "Audit-Logs";
  }

  @Override
  public String getTitle() {
    return "Audit-Logs";
  }

  @Override
  public String getKey() {
    return "mp_audit_log";
  }

  private AbstractView[][] pageGroups;
}
