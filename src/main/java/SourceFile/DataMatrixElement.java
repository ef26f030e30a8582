/*
 * Stamps a DataMatrix code onto every page, encoding the questionnaire id followed by a
 * three-digit page number, with a readable "id.page" label next to it. The position comes, in
 * order of preference, from a POSITION element under an ID element in the questionnaire XML, then
 * from a preset, then from a default corner built from the size constants. computeOffsets turns a
 * rectangle measured from the page top into PDF coordinates measured from the bottom. An area that
 * is taller than it is wide selects the rotated placement. The label font is created on first use
 * and cached in a static field.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.Color;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class DataMatrixElement extends PdfStamperTask<Object> {
    private static final Logger logger = Logger.getLogger(DataMatrixElement.class.getName());

    /**
     * The code size in points, truncated to int. codeHeight and codeWidth are used both for
     * placement and for the image size passed to createBarcodeImage.
     */
    public static final int codeHeight = (int)UnitConverter.toPoints(0.65f);
    public static final int codeWidth = (int)UnitConverter.toPoints(1.3975f);
    public static final float margin = UnitConverter.toPoints(0.3f);
    /**
     * The default distance from the page top to the code's y, and the default distance from the
     * right edge. Both add the page border margin and, for the right side, the border's corner
     * length.
     */
    public static final float labelOffset = UnitConverter.toPoints(0.16f) + PageBorderRenderer.MARGIN;
    public static final float rightMargin = margin + PageBorderRenderer.MARGIN + PageBorderRenderer.CORNER_LENGTH;

    /**
     * Shared by all instances. It stays null if creation failed, so getFont retries on the next
     * call.
     */
    private static BaseFont font;
    /**
     * When non-null, this supplies the area used when the XML gives no position, and it is the
     * only placement drawDataMatrix honours.
     */
    private PositionPreset preset;

    @Override
    protected void stampPageInDocument(int page, PdfWriter pw, Document doc, FontSpec defaultSpec, @Nullable Course course) {
        // overlay only
    }

    @Override
    protected void stampPageContent(Object context, int page, PdfContentByte cb, FontSpec defaultStyle,
                              AnswerDao questionnaire, Course course, Language language) {
        // These defaults apply when no questionnaire is given: an A4 page and questionnaire id 0.
        DoubleRectangle area = null;
        Rectangle pageSize = PageSize.A4;
        int questionnaireId = 0;

        if(questionnaire != null) {
            XmlElement x = new XmlElement();
            // The questionnaire XML is parsed again on every stamped page.
            x.parse(questionnaire.getXml());

            area = findPosition(x);
            pageSize = cb.getPdfDocument().getPageSize();
            questionnaireId = questionnaire.getId();
        }

        if(area == null && preset != null) {
            area = preset.getArea();
        }

        // Reaching this branch means the preset is null or has no area, so drawDataMatrix falls
        // back to the default corner.
        if(area == null) {
            drawDataMatrix(cb, pageSize, questionnaireId, page, false);
        }
        else {
            float[] tl = computeOffsets(area, pageSize);
            // An area taller than wide is passed as preview, which makes drawCode rotate the code
            // by 90 degrees.
            drawCode(cb, pageSize, questionnaireId, page, tl[0], tl[1], false, area.h > area.w);
        }
    }

    /**
     * Converts the rectangle's x and y, measured from the page top, into PDF points and subtracts
     * the code extent along the page height. For example, on A4 (842 pt high) with a y of 100 pt
     * and a wide area, top becomes 842 − 100 − codeHeight. Tall areas subtract codeWidth instead,
     * because the code is rotated.
     */
    private float[] computeOffsets(DoubleRectangle rect, Rectangle pageSize) {
        float left = UnitConverter.toPoints((float)rect.x);

        // the position of barcodes is bottom left
        float top = pageSize.getHeight() - UnitConverter.toPoints((float)rect.y);

        if(rect.h > rect.w) {
            top = top - codeWidth;
        } else {
            top = top - codeHeight;
        }

        return new float[] { left, top };
    }

    /**
     * Searches the direct children for ID elements and, within each, for a POSITION element,
     * returning the first match built from its X, Y, W and H attributes. An ID element without a
     * POSITION element is skipped, and null means none was found.
     */
    private static DoubleRectangle findPosition(XmlElement xml) {
        for(Enumeration e1 = xml.children(); e1.hasMoreElements(); ) {
            XmlElement x1  = (XmlElement)e1.nextElement();
            if(x1.getName().equals("ID")) {
                for(Enumeration e2 = x1.children(); e2.hasMoreElements(); ) {
                    XmlElement x2  = (XmlElement)e2.nextElement();
                    if(x2.getName().equals("POSITION")) {
                        return new DoubleRectangle(x2.getDoubleAttribute("X"), x2
                                .getDoubleAttribute("Y"), x2.getDoubleAttribute("W"), x2.getDoubleAttribute("H"));
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void stampOverlay(int page, PdfContentByte cb, FontSpec defaultStyle, Course course, Language language) {
        // The overlay uses questionnaire id 0 and the page's own size.
        drawDataMatrix(cb, cb.getPdfDocument().getPageSize(), 0, page, false);
    }

    @Override
    public void setData(AnswerDao questionnaire) {
        // nothing to do
    }

    @Override
    protected StampMode getStampMode() {
        return StampMode.ALL_PAGES;
    }

    // =========== small versions
    final static int smallCodeHeight = (int)UnitConverter.toPoints(0.6f);
    /**
     * The small sizes build PositionPreset's rectangles. smallRightMargin uses the same formula as
     * rightMargin.
     */
    final static int smallCodeWidth = (int)UnitConverter.toPoints(1.35f);
    final static float smallLabelOffset = UnitConverter.toPoints(0.48f) + PageBorderRenderer.MARGIN;
    final static float smallRightMargin = margin + PageBorderRenderer.MARGIN + PageBorderRenderer.CORNER_LENGTH;

    /**
     * Creates non-embedded Courier with Cp1250 encoding. On either exception it logs and returns
     * null.
     */
    public static BaseFont getFont() {
        if(font == null) {
            try {
                font = BaseFont.createFont("Courier", "Cp1250", false);
            } catch (DocumentException e) {
                logger.log(Level.SEVERE, "font not creatable", e);
            } catch (IOException e) {
                logger.log(Level.SEVERE, "font not readable", e);
            }
        }
        return font;
    }

    @SneakyThrows
    private static void drawCode(PdfContentByte cb, Rectangle size, Integer questionnaireId, int page, float left, float top, boolean red, boolean preview) {
        // The content is the id followed by the page left-padded to three digits, so id 42 on page
        // 7 gives "42007". leftPad never shortens, so page 1234 gives "421234". A null image
        // becomes a DocumentException that @SneakyThrows passes up undeclared.
        Image barcode = PdfDocumentUtils.createBarcodeImage(cb, questionnaireId + StringUtils.leftPad(String.valueOf(page), 3, "0"), codeWidth, codeHeight);
        if (barcode == null) {
            throw new DocumentException("Could not create DataMatrix code");
        }

        final float textTop, textLeft, textAngle;
        int anchor;

        // Rotated: the image is placed at a fixed height above the bottom border, and the label
        // runs upward beside it at x = left + codeHeight. Horizontal: the image and the
        // right-aligned label share the baseline MARGIN − 3.5, and the label ends 0.2 (converted)
        // to the left of the code.
        if(preview) {
            barcode.setRotationDegrees(90);
            barcode.setAbsolutePosition(left, PageBorderRenderer.MARGIN + 7 + UnitConverter.toPoints(0.5f));
            textAngle = 90;
            textLeft =  left + codeHeight;
            textTop = size.getHeight() + UnitConverter.toPoints(0.2f) - top;
            anchor = PdfContentByte.ALIGN_LEFT;
        }
        else {
            barcode.setAbsolutePosition(left, PageBorderRenderer.MARGIN - 3.5f);
            textAngle = 0;
            textLeft = left - UnitConverter.toPoints(0.2f);
            textTop = PageBorderRenderer.MARGIN - 3.5f;
            anchor = PdfContentByte.ALIGN_RIGHT;
        }

        cb.addImage(barcode);

        cb.beginText();
        cb.setFontAndSize(getFont(), 13);
        // The label uses a 13-point size, and the same id and page give, for example, "42.7".
        cb.showTextAligned(anchor, String.format("%d.%d", questionnaireId, page), textLeft, textTop, textAngle);
        cb.endText();

        // When red is set, a rectangle is stroked in the colour (180, 40, 40).
        if (red) {
            cb.setColorStroke(new Color(180, 40, 40));
            cb.rectangle(UnitConverter.toPoints(left), UnitConverter.toPoints(labelOffset - codeHeight), UnitConverter.toPoints(codeWidth), UnitConverter.toPoints(codeHeight));
            cb.stroke();
        }
    }

    /**
     * With a preset, its area decides the offsets and the orientation. Without one, the code goes
     * to the top-right defaults: left = page width − rightMargin − codeWidth, top = page height −
     * labelOffset.
     */
    public void drawDataMatrix(PdfContentByte cb, Rectangle size, Integer questionnaireId, int page, boolean red) {
        float[] tl;
        boolean preview = false;

        if(preset != null) {
            DoubleRectangle area = preset.getArea();
            tl = computeOffsets(area, size);
            preview = area.h > area.w;
        }
        else {
            float left = size.getWidth() - rightMargin - codeWidth;
            float top = size.getHeight() - labelOffset;
            tl = new float[] { left, top };
        }

        drawCode(cb, size, questionnaireId, page, tl[0], tl[1], red, preview);
    }
}
