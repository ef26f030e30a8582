package SourceFile;

import javax.swing.ListCellRenderer;

/**
 * JList for catalogs that always uses ItemCellRenderer, with a fresh renderer on each call.
 */
class CatalogList extends FormattedList<Survey, CatalogListModel> {

  final CatalogListPanel catalogPanel;

  CatalogList(CatalogListPanel catalogListPanel, CatalogListModel listModel0) {
    super(listModel0);
    this.catalogPanel = catalogListPanel;
  }

  @Override
  public ListCellRenderer<Survey> getCellRenderer() {
    return new ItemCellRenderer();
  }

}
