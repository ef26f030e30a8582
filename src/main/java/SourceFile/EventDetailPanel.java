/*
 * Read-only editor that shows one AuditEntry as label pairs plus a scrolling text area. init
 * creates the components, buildContent places them, initComponents blanks them and applyValue
 * fills them from an entry; the fields stay null until init runs, so the other three depend on it
 * having been called first.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.layout.CC;

class EventDetailPanel extends AbstractModelEditor<AuditEntry> {

  /**
   * The page argument is not kept.
   */
  EventDetailPanel(AuditLogPage page) {}

  @Override
  protected void buildContent(JPanel pattern) {
    pattern.add(GuiFactory.createLabel2("Zeitstempel:"));
    pattern.add(timestampLabel);
    pattern.add(GuiFactory.createLabel2("Ereignistyp:"));
    pattern.add(eventTypeLabel);
    pattern.add(GuiFactory.createLabel2("Konto:"));
    pattern.add(accountLabel);
    pattern.add(GuiFactory.createLabel2("Teilbereich:"));
    pattern.add(subAreaLabel);
    // The label follows the same Initializer flag as the table's project column header, so both
    // use the same word.
    if (Initializer.isQuestorPro())
      pattern.add(GuiFactory.createLabel2("Projekt:"));
    else
      pattern.add(GuiFactory.createLabel2("Evaluation:"));
    pattern.add(projectLabel);
    pattern.add(GuiFactory.createLabel2("Details:"));
    // The details area spans the full row at 300 by 800, with a vertical scrollbar always shown
    // and no horizontal one.
    pattern.add(
        GuiFactory.createScrollPane(detailsArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
        new CC().height("300").width("800").spanX());
  }

  @Override
  public void initComponents() {
    timestampLabel.setText("");
    eventTypeLabel.setText("");
    accountLabel.setText("");
    projectLabel.setText("");
    subAreaLabel.setText("");
    detailsArea.setText("");
  }

  @Override
  public void init() {
    timestampLabel = GuiFactory.createLabel();
    eventTypeLabel = GuiFactory.createLabel();
    accountLabel = GuiFactory.createLabel();
    projectLabel = GuiFactory.createLabel();
    subAreaLabel = GuiFactory.createLabel();
    detailsArea = GuiFactory.createTextArea(this);
    detailsArea.setEditable(false);
  }

  @Override
  protected void applyValue(AuditEntry value) {
    // A null entry throws a NullPointerException on the first getter call.
    timestampLabel.setText(Stuff.formatDateTime(value.getDate()));
    eventTypeLabel.setText(value.getEventType().getLabel());
    accountLabel.setText(value.describeUser());
    projectLabel.setText(value.describeEvaluation());
    subAreaLabel.setText(value.describeParticipant());
    // Shows the entry's full getText, whereas the table's details column shows getSummary.
    detailsArea.setText(value.getText());
  }

  @Override
  public String getTitle() {
    return "Ereignis";
  }

  @Override
  public String getErrorMessage() {
    return null;
  }

  @Override
  public JComponent getFocusComponent() {
    return null;
  }

  private JLabel timestampLabel;
  private JLabel eventTypeLabel;
  private JLabel accountLabel;
  private JLabel projectLabel;
  private JLabel subAreaLabel;
  private JTextArea detailsArea;
}
