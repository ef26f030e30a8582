/*
 * Draws registration corners on PDF pages: four thick black L-shaped marks near the page corners,
 * optionally a filled coloured band between them, and optionally thin squares around each mark.
 * drawBorderWithOptions does all the drawing on a PdfContentByte. As a PdfStamperTask the class
 * stamps every page and its overlay through stampPageContent, passing its own doubleFrame and
 * frameColor fields.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;

import java.awt.Color;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public class PageBorderRenderer extends PdfStamperTask<Object> {

    private static final Logger LOGGER = Logger.getLogger(PageBorderRenderer.class.getName());

    /**
     * Distance from each page edge to the marks and length of each mark's legs, both in
     * text-height units from UnitConverter.
     */
    public static final float MARGIN = UnitConverter.textHeight(.6f);
    public static final float CORNER_LENGTH = UnitConverter.textHeight(.5f);
    /**
     * Shared and not final: any drawBorderWithOptions call with the filled band enabled sets it to
     * textHeight(.1f), and that value stays for all later users.
     */
    public static float offset = UnitConverter.textHeight(.2f);

    /**
     * Passed to drawBorderWithOptions as the filled-band switch and its colour, not as that
     * method's doubleFrame flag.
     */
    private boolean doubleFrame;
    private Color frameColor;

    public static void drawBorder(PdfContentByte cb, Rectangle pageSize, boolean doubleFrame) {
        drawBorderWithOptions(cb, pageSize, doubleFrame, false, null);
    }

    public static void drawBorderWithOptions(PdfContentByte cb, Rectangle pageSize, boolean doubleFrame,
                                             boolean frameColor, Color specifiedFrameColor) {
        final float pageWidth = pageSize.getWidth();
        final float pageHeight = pageSize.getHeight();

        // Saved so the black 7pt stroke does not carry over into later drawing on cb.
        cb.saveState();

        cb.setColorStroke(Color.black);
        cb.setLineWidth(7f);

        // PDF coordinates start at the lower left, so this is the bottom-left mark; each mark runs
        // along one leg to the corner, then along the other.
        cb.moveTo(MARGIN, MARGIN + CORNER_LENGTH);
        cb.lineTo(MARGIN, MARGIN);
        cb.lineTo(MARGIN + CORNER_LENGTH, MARGIN);
        cb.stroke();

        cb.moveTo(pageWidth - MARGIN, MARGIN + CORNER_LENGTH);
        cb.lineTo(pageWidth - MARGIN, MARGIN);
        cb.lineTo(pageWidth - MARGIN - CORNER_LENGTH, MARGIN);
        cb.stroke();

        cb.moveTo(pageWidth - MARGIN - CORNER_LENGTH, pageHeight - MARGIN);
        cb.lineTo(pageWidth - MARGIN, pageHeight - MARGIN);
        cb.lineTo(pageWidth - MARGIN, pageHeight - MARGIN - CORNER_LENGTH);
        cb.stroke();

        cb.moveTo(MARGIN, pageHeight - MARGIN - CORNER_LENGTH);
        cb.lineTo(MARGIN, pageHeight - MARGIN);
        cb.lineTo(MARGIN + CORNER_LENGTH, pageHeight - MARGIN);
        cb.stroke();

        cb.restoreState();

        if (frameColor) {
            if (specifiedFrameColor == null) {
                specifiedFrameColor = Color.BLACK;
            }

            offset = UnitConverter.textHeight(.1f);

            cb.saveState();

            cb.setColorStroke(specifiedFrameColor);
            cb.setColorFill(specifiedFrameColor);
            cb.setLineWidth(7f);

            // dl equals the 7pt line width and dr is half of it: a stroke centred on x1 = MARGIN +
            // 7 + offset reaches back to MARGIN + 3.5 + offset, which is offset past the outer
            // edge of the mark's stroke at MARGIN.
            final float dl = 7f;
            final float dr = 3.5f;

            final float myOffset = offset;

            final float x1 = MARGIN + dl + myOffset;
            final float x2 = MARGIN + CORNER_LENGTH + myOffset + dr;
            final float x3 = pageWidth - MARGIN - dr - CORNER_LENGTH - myOffset;
            final float x4 = pageWidth - MARGIN - dl - myOffset;
            final float y1 = MARGIN + dl + myOffset;
            final float y2 = MARGIN + CORNER_LENGTH - dr;
            final float y3 = pageHeight - MARGIN - CORNER_LENGTH + dr;
            final float y4 = pageHeight - MARGIN - dl - myOffset;
            final float y5 = pageHeight - MARGIN;
            final float y6 = MARGIN;

            // Upper band: it runs down from the top marks' line at x2, out to x1, down to y3 near
            // the ends of the vertical legs, across to x4 and back up mirrored; the last point, dr
            // left of the start, overlaps the first segment.
            cb.moveTo(x2, y5);
            cb.lineTo(x2, y4);
            cb.lineTo(x1, y4);
            cb.lineTo(x1, y3);
            cb.lineTo(x4, y3);
            cb.lineTo(x4, y4);
            cb.lineTo(x3, y4);
            cb.lineTo(x3, y5);
            cb.lineTo(x2 - dr, y5);
            cb.fillStroke();

            // The lower band mirrors the upper one, using y1, y2 and the bottom marks' line y6.
            cb.moveTo(x1, y2);
            cb.lineTo(x1, y1);
            cb.lineTo(x2, y1);
            cb.lineTo(x2, y6);
            cb.lineTo(x3, y6);
            cb.lineTo(x3, y1);
            cb.lineTo(x4, y1);
            cb.lineTo(x4, y2);
            cb.lineTo(x1 - dr, y2);
            cb.fillStroke();

            cb.fillStroke();

            cb.restoreState();
        }

        // Drawn outside saveState, so the 1pt width and the (10, 180, 200) stroke colour stay set
        // on cb afterwards. Each square has side CORNER_LENGTH + 3.5 and starts 3.5 outside
        // MARGIN, so it encloses a mark and the outer half of its stroke.
        if (doubleFrame) {
            cb.setColorStroke(new Color(10, 180, 200));
            cb.setLineWidth(1f);

            final float dr = 3.5f;
            final float overhang = CORNER_LENGTH + dr;
            final float height = pageHeight;
            final float width = pageWidth;
            final float margin = MARGIN;

            cb.rectangle(margin - dr, margin - dr, overhang, overhang);
            cb.rectangle(width - margin - overhang + dr, margin - dr, overhang, overhang);
            cb.rectangle(width - margin - overhang + dr, height - margin - overhang + dr, overhang, overhang);
            cb.rectangle(margin - dr, height - margin - overhang + dr, overhang, overhang);

            cb.stroke();
        }
    }

    @Override
    protected StampMode getStampMode() {
        return StampMode.ALL_PAGES;
    }

    @Override
    protected void stampPageInDocument(int pageNum, PdfWriter writer, Document doc, FontSpec f, @Nullable Course course) {
    }

    @Override
    protected void stampPageContent(Object data, int pageNum, PdfContentByte cb, FontSpec f, AnswerDao q, Course course, Language lang) {
        // The page size comes from the content byte's document, and the double frame is always off
        // on this path.
        drawBorderWithOptions(cb, cb.getPdfDocument().getPageSize(), false, doubleFrame, frameColor);
    }

    @Override
    protected void stampOverlay(int pageNum, PdfContentByte cb2, FontSpec f, Course course, Language lang) {
        stampPageContent(null, pageNum, cb2, f, null, course, lang);
    }

    @Override
    public void setData(AnswerDao q) {
        // ignore
    }
}
