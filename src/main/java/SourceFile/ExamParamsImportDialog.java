/*
 * Two-step import wizard: a file step, then a select step, both working on one ExamImportSettings
 * model from createModel. At the end, getAction builds an export task from the selected entries,
 * source name and file. When that task finishes, the application is refreshed and a confirmation
 * naming the chosen file is shown, owned by this dialog.
 */
package SourceFile;

public class ExamParamsImportDialog extends ImportStepBase {

  private ExamSettingsFileStep settingsStep = new ExamSettingsFileStep(this);
  private ExamParamsSelectStep selectStep = new ExamParamsSelectStep(this);

  public ExamParamsImportDialog() {
    super(Messages.getString("examparams.import.ti"));
  }

  @Override
  public ActionTask getAction() {
    ExportParamsTask task = new ExportParamsTask();
    // The model is cast to ExamImportSettings, because createModel only ever creates that type.
    task.configure(((ExamImportSettings) model).getSelectedItems(),
        ((ExamImportSettings) model).sourceName,
        ((ExamImportSettings) model).file);
    task.setFinishedListener(() -> {
      Application.getInstance().refresh();
      // The message takes the file name from the file step's selection, not from model.file.
      SwingHelpers.showDialogOwned(getName(), Messages.getString("examparams.import.it", settingsStep.getSelectedFile().getName()), true, this);
    });
    return task;
  }

  @Override
  public String getName() {
    return Messages.getString("examparams.import.ti");
  }

  protected ExamImportSettings onNext() {
    return new ExamImportSettings();
  }

  @Override
  protected WizardStep<ExamImportSettings> nextStep() {
    return selectStep;
  }

  @Override
  protected WizardStep<ExamImportSettings> firstStep() {
    return settingsStep;
  }

  @Override
  protected boolean hasNextStep() {
    // Only the file step has a successor; the select step is the last one.
    return currentStep == settingsStep;
  }

  @Override
  protected boolean isLastStep() {
    return currentStep == selectStep;
  }

  @Override
  protected WizardModel createModel() {
    return onNext();
  }
}
