/*
 * Table column that shows and edits the font name of each document row, reading and writing it
 * through FontFinder on the table model's document at that row.
 */
package SourceFile;

class FamilyColumn extends TableColumn2 {

  final PdfFontsTableModel tableModel;

  FamilyColumn(final PdfFontsTableModel tableModel) {
    this.tableModel = tableModel;
  }

  @Override
  public String getName3() {
    return "Familie";
  }

  public String getFamilyAt(int row) {
    return FontFinder.getFontName(tableModel.documentAt(row));
  }

  public void setFamilyAt(String family, int row) {
    FontFinder.setFontName(tableModel.documentAt(row), family);
  }

  @Override
  protected boolean isCellEditable(int rowIndex) {
    // Cells are editable only in the default project, whatever the row.
    return Application.isDefaultProject();
  }

  @Override
  protected Class<String> getType() {
    return String.class;
  }

  @Override
  public void setValueAt(Object data, int row) {
    setFamilyAt((String) data, row);
  }

  @Override
  public Object getValue(int row) {
    return getFamilyAt(row);
  }
}
