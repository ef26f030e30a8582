package SourceFile;

/**
 * First wizard step. Loading the chosen file fills the import data.
 */
class ExamSettingsFileStep extends AbstractFileChooseStep<ExamImportSettings> {

  private ExamParamsImport view;

  ExamSettingsFileStep(ExamParamsImportDialog examParamsImportDialog) {
    super();
  }

  @Override
  protected FileDialogMode getChooserType() {
    return FileDialogMode.OPEN_FILE;
  }

  @Override
  protected String getDialogTitle() {
    return "import.examsettings";
  }

  @Override
  protected String getDescription() {
    return null;
  }

  @Override
  protected String getFilterName() {
    return Messages.getString("klaus.xx.filesuffix");
  }

  @Override
  public ActionTask getAction() {
    view = new ExamParamsImport();
    view.setExamDir(getSelectedFile());
    // The wizard leaves the step before the task has read the file, so its parameters are taken
    // over again once it has.
    view.addVolatileFinishedListener(this::onLeave);
    return view;
  }

  @Override
  public void onLeave() {
    // onLeave expects getAction to have run already, because view is set only there.
    data.items = ParamEntry.collect(view.getDbParams(), view.getCustomParams());
    data.sourceName = view.getPaperLogoMime();
    data.file = view.getPaperLogoFile();
  }

}
