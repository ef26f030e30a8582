/*
 * Context-menu entry that sorts all catalogs alphabetically by sort name while keeping the same
 * catalogs selected.
 */
package SourceFile;

import java.util.Collections;
import java.util.List;

class SortCatalogsAction extends ValueAccessor {
  final CatalogListPanel catalogPanel;
  SortCatalogsAction(CatalogListPanel catalogListPanel) {
    this.catalogPanel = catalogListPanel;
  }

@Override
  public String getValue() {
    return "Kataloge alphabetisch sortieren";
  }

  public void sortCatalogs(List<Survey> catalogs) {
    // Captured before sorting because rows move; setActiveCatalogs then finds the same catalogs
    // again by id.
    List<Survey> selectedCatalogs = catalogPanel.getSelectedCatalogs();

    Collections.sort(catalogPanel.getCatalogs(),
        (Survey c1, Survey c2) ->
            Messages.compareLoosely(c1.getSortName(), c2.getSortName()));

    catalogPanel.listModel.refresh();
    catalogPanel.setActiveCatalogs(selectedCatalogs);
  }

  /**
   * Sorting is always offered.
   */
  public String getSortError(List<Survey> catalogs) {
    return null;
  }

  @Override
  public String formatValue(Object value) {
    return getSortError((List<Survey>)value);
  }

  @Override
  public void setValue(Object value) {
    sortCatalogs((List<Survey>)value);
  }
}
