/*
 * A PdfPTable that only collects tables in order, wrapping a single cell in a one-column table. It
 * reports their number as its column count.
 */
package SourceFile;

import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

class PdfCellList extends PdfPTable {

  List<PdfPTable> tables = new ArrayList<PdfPTable>();

  @Override
  public void addCell(PdfPTable cellTable) {
    tables.add(cellTable);
  }

  @Override
  public void addCell(PdfPCell cell) {
      PdfPTable cellTable = new PdfPTable(1);
      cellTable.addCell(cell);
      tables.add(cellTable);
  }

  public void clear() {
    tables.clear();
  }

  @Override
  public int getNumberOfColumns() {
    return tables.size();
  }
}
