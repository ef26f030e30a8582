/*
 * Draws page furniture each time a PDF page ends. This is an optional light-grey watermark rotated
 * 35 degrees beneath the content, the header phrases prepared by TextSection.beginPdf stacked
 * above the top margin, and a centred page number below the bottom margin. It holds only the
 * values passed at construction and shares the phrases list with its creator.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.util.List;

class WatermarkPageEvent extends PdfPageEventHelper {
    final String watermarkText;
    final Course evaluationContext;
    final List phrases;
    final FontSpec fontStyle;


    WatermarkPageEvent(TextSection parent, String watermarkText, Course evaluationContext, List phrases, FontSpec fontStyle) {
        this.watermarkText = watermarkText;
        this.evaluationContext = evaluationContext;
        this.phrases = phrases;
        this.fontStyle = fontStyle;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // A blank watermark skips only the watermark; header lines and page number are still
        // drawn. The watermark font comes from the course's evaluation, so a course is needed
        // whenever watermark text is set.
        if (watermarkText != null && !Stuff.isBlank(watermarkText, true)) {
            PdfContentByte cb = writer.getDirectContentUnder();
            BaseFont baseFont = FontSpec.of(evaluationContext.getEvaluation(), 68.0f, Font.NORMAL).getBaseFont();
            cb.beginText();
            cb.setFontAndSize(baseFont, 68);
            float textWidth = baseFont.getWidthPoint(watermarkText, 8);
            // Example: page width 595 and text width 200 give x = (100 + 595) / 2 = 347.5. The
            // width is measured at size 8, while the text is drawn at 68.
            float xPosition = (textWidth / 2 + document.getPageSize().getWidth()) / 2;
            float yPosition = document.getPageSize().getHeight() / 2;
            cb.setTextMatrix(30, 30);
            cb.setColorFill(Color.LIGHT_GRAY);
            cb.showTextAligned(Element.ALIGN_CENTER, watermarkText, xPosition, yPosition, 35);
            cb.endText();
        }
        // Line i sits at top + size × (count − i + 0.2) × 1.2, so the first line is highest. With
        // size 10 and two lines they land at top + 26.4 and top + 14.4.
        int phraseCount = phrases.size();
        for (int i = 0; i < phraseCount; i++) {
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, (Phrase) phrases.get(i),
                                       (document.right() + document.left()) / 2,
                                       document.top() + fontStyle.getSize() * (phraseCount - i + 0.2f) * 1.2f, 0);
        }

        // Page number framed by dashes, placed 1.5 font sizes below the bottom margin, which
        // beginPdf enlarged by one font size.
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                                   new Phrase("– " + document.getPageNumber() + " –", new Font(fontStyle.getBaseFont(), fontStyle.getSize())),
                                   (document.right() + document.left()) / 2, document.bottom() - fontStyle.getSize() * 1.5f, 0);
    }
}
