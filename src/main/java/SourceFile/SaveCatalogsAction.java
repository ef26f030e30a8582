/*
 * Saves the document from the catalog list: it validates the current editor, asks about catalog
 * warnings, then queues the document save with SaveCatalogsTask as the pending task. The selection
 * is stored in pendingCatalogs and selection events are turned off here; SaveCatalogsTask restores
 * both.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.List;

class SaveCatalogsAction extends ValueAccessor {

  /**
   * stores list of catalogs while document is saved
   */
  List<Survey> pendingCatalogs;
  private ActionTask saveTask;
  private CatalogWarningChecker saveConfirmation;
  final CatalogListPanel catalogPanel;

  SaveCatalogsAction(CatalogListPanel catalogListPanel) {
    this.catalogPanel = catalogListPanel;

    this.saveTask = new SaveCatalogsTask(this, catalogListPanel);
    this.saveConfirmation =
        new CatalogWarningChecker("Wollen Sie den Fragenkatalog trotzdem speichern?",
        () -> catalogPanel.document.getLoadedCatalogs());
  }

@Override
  public String getValue() {
    return "Kataloge speichern";
  }

  public void saveCatalogs(List<Survey> catalogs) {
    boolean canSave = false;

    ElementController currentEditor = catalogPanel.document.getCurrentView();

    if (currentEditor == null) {
      canSave = true;
    } else {
      String errorMessage = currentEditor.getEditedValue();

      // An editor error cancels the save: the views are made inactive and the message is shown.
      if (errorMessage != null) {
        catalogPanel.document.setViewsActive(false, true);
        GuiFactory.showErrorDialog(errorMessage);
      } else {
        currentEditor.enable();

        // The warnings cover the document's loaded catalogs; declining them cancels the save.
        if (saveConfirmation.confirmWarnings()) {
          catalogPanel.document.setViewsActive(true, true);

          canSave = true;
        }
      }
    }

    if (canSave) {
      // Selection events stay off until SaveCatalogsTask executes.
      catalogPanel.disableSelectionEvents();
      pendingCatalogs = catalogPanel.getSelectedCatalogs();

      catalogPanel.document.setPendingTask(saveTask);

      ActionRunner.enqueueAction(catalogPanel.document.createSaveTask(true));
    }
  }

  /**
   * The selection never blocks saving.
   */
  public String getSaveError(List<Survey> catalogs) {
    return null;
  }

  @Override
  public String formatValue(Object value) {
    return getSaveError((List<Survey>)value);
  }

  @Override
  public void setValue(Object value) {
    saveCatalogs((List<Survey>)value);
  }
}
