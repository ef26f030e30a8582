/*
 * Pending task of a catalog save: reselects the catalogs remembered by SaveCatalogsAction and
 * turns selection events back on.
 */
package SourceFile;

class SaveCatalogsTask extends ActionTask {
  final SaveCatalogsAction action;
  final CatalogListPanel panel;
  SaveCatalogsTask(SaveCatalogsAction catalogsAction,
      CatalogListPanel catalogListPanel) {
    this.action = catalogsAction;
    this.panel = catalogListPanel;
  }

  public String getErrorFor(Object value) {
    return null;
  }

  @Override
  public String getName() {
    return null;
  }

  public String getDescription() {
    return null;
  }

  @Override
  public void execute() {
    if (action.pendingCatalogs != null) {
      action.catalogPanel.setActiveCatalogs(action.pendingCatalogs);
    }

    // Reselecting before re-enabling keeps the restored selection from running the editor check
    // and the selection listener.
    action.catalogPanel.enableSelectionEvents();
  }

  @Override
  public DuplexMode progressDialogLevel() {
    // Runs without a progress dialog, like ExportCatalogsTask.
    return DuplexMode.NONE;
  }
}
