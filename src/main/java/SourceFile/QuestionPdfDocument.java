/*
 * Lays out question rows in two columns on A4 pages. Rows, footers and markers are gathered into a
 * PdfCellList, and addHeader writes them as absolutely placed tables. Markers are
 * identity-compared sentinels that trigger a new page or restart at the section's top. After each
 * layout pass the list is cleared.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.zensus.model.Frage;

public class QuestionPdfDocument extends AnswerSheetPdfExport {
  /**
   * Two equal columns remain after a 70 pt margin total and a 15 pt gap. With the 595 pt A4 width,
   * each column is 255 pt.
   */
  private static final float contentWidth = (PageSize.A4.getWidth() - 70 - 15) / 2;

  /**
   * We create our own Table that merely stores a list of cells that will be printed manually
   */
  private PdfCellList cellTable = new PdfCellList();
  /**
   * Shared sentinels that are recognized only by reference in addHeader; they are never written.
   */
  private static PdfPTable newPageMarker = new PdfPTable(1);
  private static PdfPTable sectionMarker = new PdfPTable(1);

  @Override
  protected float getContentWidth() {
    return contentWidth;
  }

  @Override
  protected int getColumnCount(Frage question) {
    // For example, a parent count of 5 becomes 3.
    return (int) Math.ceil(super.getColumnCount(question) / 2d);
  }

  @Override
  protected PdfPTable createTable(float[] columnWidths, float tableWidth, QuestionItem2 printRow) {
    // Every row goes into the same collector, so rows accumulate until addHeader lays them out.
    return cellTable;
  }

  @Override
  protected void addRowFooter(Document doc, QuestionItem2 printRow) {
    PdfPCell textCell = new PdfPCell();
    textCell.setBorder(Rectangle.NO_BORDER);
    UnitConverter.fillCell(textCell, printRow.getText(), getTextFont(), null,
        UnitConverter.DEFAULT_STYLE);
    cellTable.addCell(textCell);

    PdfPTable footerTable = createFooterTable();
    // footer table is allowed to be null
    if (footerTable != null && !isEmptyPage(printRow)) {
      // The footer table is added directly to the list, without wrapping, and only on pages that
      // are not empty.
      cellTable.tables.add(footerTable);
    }
  }

  @Override
  public void addNewPageMarker(@SuppressWarnings("unused") Document doc) {
    cellTable.addCell(newPageMarker);
  }

  @Override
  protected void addSectionMarker(@SuppressWarnings("unused") Document doc,
      @SuppressWarnings("unused") PdfWriter writer) {
    cellTable.addCell(sectionMarker);
  }

  @Override
  protected void addHeader(Document doc, PdfWriter writer) {
    PdfPTable headerTable = createHeaderTable();
    if (headerTable != null) {
      // The header is appended after the rows collected so far.
      cellTable.tables.add(headerTable);
    }

    PdfContentByte pdfContentByte = writer.getDirectContent();
    float bottomMargin = 45;
    float newPageY = getRowHeight();
    // The writer's current position is converted into a distance from the page top, plus 5. All y
    // values below use this convention.
    float currentTopY = PageSize.A4.getHeight() - writer.getVerticalPosition(true) + 5;
    float sectionY = currentTopY;
    float pageActiveY = currentTopY;
    boolean sectionMarked = true;

    // 0: left, 1: right
    int columnNumber = 0;
    float maxPageY = 0;
    boolean outputAllowed = false;

    for (int index = 0; index < cellTable.tables.size(); ++index) {
      PdfPTable cell = cellTable.tables.get(index);
      // A new page restarts in the left column, one row height from the top, and forgets the
      // section start.
      if (cell == newPageMarker) {
        doc.newPage();
        sectionMarked = false;
        columnNumber = 0;
        pageActiveY = newPageY;
        maxPageY = pageActiveY;
      } else if (cell == sectionMarker) {
        // remember sectionMarker position
        sectionMarked = true;
        // The parent draws the real section marker. The column top is then read back from the
        // writer so that rows start below it.
        super.addSectionMarker(doc, writer);
        currentTopY = PageSize.A4.getHeight() - writer.getVerticalPosition(true) + 5;
        sectionY = currentTopY;
        pageActiveY = currentTopY;
        maxPageY = sectionY;
      } else {
        // The width must be set before getTotalHeight, because the height depends on it.
        cell.setTotalWidth(contentWidth);

        // check, if a new column or page is needed
        if (pageActiveY + cell.getTotalHeight() > PageSize.A4.getHeight() - bottomMargin) {
          if (outputAllowed) {
            int unused = 0;
          }
          outputAllowed = true;

          if (columnNumber == 0) {
            ++columnNumber;
          } else {
            doc.newPage();
            sectionMarked = false;
            columnNumber = 0;
            maxPageY = 0;
          }
          // A new column restarts at the section's top when a section was marked on this page;
          // otherwise it restarts at the new-page row offset.
          pageActiveY = sectionMarked ? sectionY : newPageY;
        } else {
          outputAllowed = false;
        }

        // For example, column 1 starts at 35 + 255 + 15 = 305 pt.
        float textLineWidth = contentWidth * columnNumber + 15 * columnNumber;
        float xPos = 35 + textLineWidth;
        // PDF y is measured from the bottom, so the distance from the top is subtracted from the
        // page height.
        float yPos = PageSize.A4.getHeight() - pageActiveY;

        try {
          // write only the first row of the cell
          cell.writeSelectedRows(0, 1, xPos, yPos, pdfContentByte);
        } catch (PageBreakException e) {
          throw new DocumentException(e);
        }
        // The next table is placed directly below this one in the same column.
        pageActiveY += cell.getTotalHeight();
        maxPageY = Math.max(maxPageY, pageActiveY);
      }
    }

    // clear the collected tables for the next call
    cellTable.clear();
  }
}
