/*
 * Reports each laid-out cell to the cover page's page event as a generic tag, passing the tag text
 * and a rectangle inset from the cell's bounds.
 */
package SourceFile;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPCellEvent;
import com.lowagie.text.pdf.PdfPTable;

class GenericTagCellEvent implements PdfPCellEvent {
    private String tagText;
    final CoverPageBase coverPage;

    GenericTagCellEvent(CoverPageBase coverPage, String tagText) {
        this.coverPage = coverPage;
        this.tagText = tagText;
    }

    @Override
    public void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases) {
        // the tagged area is shrunk by 2 on every side
        position = new Rectangle(position.getLeft() + 2, position.getBottom() + 2, position.getRight() - 2, position.getTop() - 2);
        // The writer comes from the text canvas and the document from the cover page, because the
        // cell event receives neither.
        coverPage.pageEvent.onGenericTag(canvases[PdfPTable.TEXTCANVAS].getPdfWriter(), coverPage.document, position, tagText);
    }
}
