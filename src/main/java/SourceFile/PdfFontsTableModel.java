/*
 * Table model listing finished font documents under the root area with name, family, kind and size
 * columns; each data change also updates the owning view's info label.
 */
package SourceFile;

import java.util.ArrayList;

class PdfFontsTableModel extends DocumentsTableModel {

  final PdfFontsView owner;

  PdfFontsTableModel(PdfFontsView owner) {
    super(Area2.getRoot(), false);
    this.owner = owner;
  }

  @Override
  protected String getConfigName() {
    return "PdfFontsView.TableModelPdfFonts";
  }

  @Override
  public void fireTableDataChanged() {
    super.fireTableDataChanged();
    owner.updateInfoLabel();
  }

  @Override
  public TableColumn2<?>[] getColumns() {
    // Columns are created once and cached; the family column reads and writes font names through
    // this model.
    if (
        columnsCache == null
    ) {
      ArrayList<TableColumn2<?>> columns = new ArrayList<>();

      columns.add(new DocumentNameColumn(this));
      columns.add(new FamilyColumn(this));
      columns.add(new DocumentKindColumn(this));
      columns.add(new DocumentSizeColumn(this));
      columnsCache = columns.toArray(new TableColumn2<?>[0]);
    }
    return columnsCache;
  }

  @Override
  protected void fillDocuments() {
    // Cleared first so that a reload does not duplicate entries.
    documents.clear();
    documents.addAll(DocumentEntry.findDone(group));
  }
}
