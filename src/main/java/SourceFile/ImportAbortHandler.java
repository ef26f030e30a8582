package SourceFile;

/**
 * Shows a generic abort dialog only for errors that are not DetailedException, then always
 * re-enables the import view's buttons for the files now in the scan directory.
 */
class ImportAbortHandler
  implements ErrorListener
{
  final RecoImportView owner;
  
  ImportAbortHandler(RecoImportView owner)
  {
    this.owner = owner;
  }
  
  public void actionError(String message, Throwable error)
  {
    if (!(error instanceof DetailedException)) {
      GuiFactory.showErrorDialog(Messages.getString("recoimportview.er.import.aborted", new Object[0]));
    }
    this.owner.onDirChanged();
  }
}
