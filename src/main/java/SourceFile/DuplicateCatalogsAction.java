/*
 * Duplicates the selected catalogs after a confirmation, and also serves as a context-menu entry:
 * getValue is its label, formatValue gives the reason it cannot run, and setValue runs it.
 */
package SourceFile;

import java.util.List;

class DuplicateCatalogsAction extends ValueAccessor {
  final CatalogListPanel catalogPanel;
  DuplicateCatalogsAction(CatalogListPanel catalogListPanel) {
    this.catalogPanel = catalogListPanel;
  }

@Override
  public String getValue() {
    return "Kataloge duplizieren";
  }

  public void duplicateCatalogs(List<Survey> catalogs) {
    String message;

    // Plural text for more than one catalog, singular otherwise.
    if (catalogs
        .size() > 1) {
       message = "Wollen Sie die gewählten Kataloge wirklich duplizieren?";
    } else {
       message = "Wollen Sie den gewählten Katalog wirklich duplizieren?";
    }

    if (!GuiFactory.confirm("Wirklich duplizieren?",
        message)) {
      return;
    }

    // Each copy is inserted directly after its original in the list model.
    for (Survey original : catalogs) {
      catalogPanel.listModel.insertCatalogAfter(original.formatCopyName("Kopie von {0}"), original);
    }
  }

  public String getDuplicateError(List<Survey> catalogs) {
    // Null means at least one catalog is selected.
    if (catalogs == null || catalogs.isEmpty()) {
      return "Mindestens ein Katalog muss ausgewählt sein.";
    }

    return null;
  }

  @Override
  public String formatValue(Object value) {
    return getDuplicateError((List<Survey>)value);
  }

  @Override
  public void setValue(Object value) {
    duplicateCatalogs((List<Survey>)value);
  }
}
