/*
 * Second wizard step. It shows the selection panel and, when asked for its action, copies the
 * table's selected keys into the shared model instead of returning a task.
 */
package SourceFile;

import java.awt.Component;

class ExamParamsSelectStep extends WizardStep<ExamImportSettings> {
  private ExamParamsSelectionPanel selectionPanel;

  ExamParamsSelectStep(ExamParamsImportDialog examParamsImportDialog) {

  }

  ExamParamsTableModel table;

  @Override
  public String getTitle() {
    return Messages.getString("examparams.import.select");
  }

  @Override
  public Component createComponent() {
    if (selectionPanel == null) {
      selectionPanel = new ExamParamsSelectionPanel(this);
    }

    // Each entry into the step drops earlier picks and then ticks every visible pending row.
    table.clearSelection();
    selectionPanel.selectAll();

    return selectionPanel;
  }

  @Override
  public String getErrorMessage2() {
    return null;
  }

  @Override
  public ActionTask getAction() {
    data.selectedNames = table.getSelectedNames();
    return null;
  }
}
