/*
 * Wraps an ExamParamsImportDialog as an action. execute first opens the default perspective and
 * then hands the dialog to ActionRunner. Name, description and check all return null.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

class RunnableAction extends BaseAction<Object> {
  final ExamParamsImportDialog action;

  RunnableAction(KlausApplication klausApplication, ExamParamsImportDialog action) {
    this.action = action;
  }

  @Override
  public void execute() {
    Application.openDefaultPerspective(false);
    ActionRunner.execute(action);
  }

  /**
   * The started action shows its own progress.
   */
  @Override
  public DuplexMode progressDialogLevel() {
    return DuplexMode.NONE;
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public String check(Object o) {
    return null;
  }
}
