/*
 * Draws multi-line text onto a cell's area after the cell has been laid out, using a given base
 * font and size in place of cell content.
 */
package SourceFile;

import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPCellEvent;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Stuff;

class TextCellEvent implements PdfPCellEvent {
    private final String text;
    private final FontSpec fontSettings;

    TextCellEvent(CoverPageBase coverPageBase, String text, FontSpec fontSettings) {
        this.text = text;
        this.fontSettings = fontSettings;
    }

    @Override
    public void cellLayout(PdfPCell cell, Rectangle position, PdfContentByte[] canvases) {
        // Nothing is drawn when Stuff.isEmpty reports the text as empty.
        if (Stuff.isEmpty(text, true)) {
            return;
        }
        BaseFont font = fontSettings.getBaseFont();
        float fontSize = fontSettings.getFontSize();
        // Drawing starts at the cell's top-left corner inside its padding.
        float left = position.getLeft() + cell.getPaddingLeft();
        float top = position.getTop() - cell.getPaddingTop();
        String[] lines = text.split("\n");
        PdfWriter pdfWriter = canvases[PdfPTable.TEXTCANVAS].getPdfWriter();
        // The text goes onto the writer's direct content and is not placed in the cell's content.
        PdfContentByte cb = pdfWriter.getDirectContent();
        cb.beginText();
        cb.setFontAndSize(font, fontSize);
        float y = top;
        for (String line : lines) {
            // Each baseline lies one font size below the previous one, with no extra leading: with
            // top 700 and size 10, the lines sit at 690, 680 and so on.
            y -= fontSize;
            cb.showTextAligned(Element.ALIGN_LEFT, line, left, y, 0);
        }
        cb.endText();
    }
}
