/*
 * Stamps a Code 128 barcode of the participant's id onto every page, optionally with a text label
 * beside it. drawBarcode picks the page offsets from the orientation and hands off to
 * drawBarcodeAt, which validates the code, builds the barcode image, squeezes it into a fixed box
 * and draws the label. stampPageContent formats the participant id and takes the orientation from
 * the questionnaire's horizontal flag. stampOverlay draws the sample code 12345 with the label
 * "Pseudonym", and rotates it when the course's result type has a non-empty footer for the
 * language.
 */
package SourceFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Language;
import de.talvano.common.Stuff;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

public class Barcode128Element extends PdfStamperTask<Participant> {

    private static final Logger logger = Logger.getLogger(Barcode128Element.class.getName());

    /**
     * The two orientations swap the offsets: rotated uses left 0.4 and top 0.4 becomes 1.6, so
     * left 0.4 and top 1.6, while horizontal uses left 1.6 and top 0.4. Both values go through
     * UnitConverter.toPoints later. The result is whatever drawBarcodeAt returns.
     */
    public static boolean drawBarcode(String code, String altText, String text, PdfContentByte cb, Double inkSpreading, boolean rotated, Evaluation pro) {
        float offsetLeft;
        float offsetTop;

        if(rotated) {
            offsetLeft = 0.4f;
            offsetTop  = 1.6f;
        }
        else {
            offsetLeft = 1.6f;
            offsetTop  = 0.4f;
        }

        return drawBarcodeAt(code, altText, text, cb, inkSpreading, offsetLeft, offsetTop, rotated, pro);
    }


    /**
     * Returns false for a null code, for a rejected code, or when iText throws DocumentException.
     * Returns true once the image, and the label if one is given, have been added to cb.
     */
    private static boolean drawBarcodeAt(String code,
                                         String altText, // optional
                                         String text,    // optional
                                         PdfContentByte cb,
                                         Double inkSpreading,   // optional
                                         float offsetLeft, float offsetTop,
                                         boolean rotated, Evaluation pro) {
        if (code == null) {
            return false;
        }

        // A code is rejected if it has more than five characters or if checkValue reports a
        // problem for it. The same checkValue result becomes the message argument, so checkValue
        // runs a second time here. For example, "123456" fails on length alone.
        if(code.length() > 5 || BarcodeUtil.checkValue(code) != null) {
            ErrorReporter.error(Messages.getString("abstractcreatepq.er.couldnotsetbarcode", BarcodeUtil.checkValue(code)));
            logger.log(Level.SEVERE, "Barcode 128 not placeable");
            return false;
        }

        final Barcode128 codeBar = new Barcode128();

        codeBar.setCode(code);

        if (altText != null) {
            codeBar.setAltText(altText);
        }
        // Sets the module width the image is first built with. The box scaling below overrides the
        // final size anyway.
        codeBar.setX(1.6f);

        if (inkSpreading != null) {
            codeBar.setInkSpreading(inkSpreading.floatValue());
        }
        // Null colours make iText use its default colours for the bars and the text.
        Image image = codeBar.createImageWithBarcode(cb, null, null);

        try {
            float left = UnitConverter.toPoints(offsetLeft);
            float top  = UnitConverter.toPoints(offsetTop);

            // The image is always stretched into a box 0.8 high and 3.5 wide after conversion,
            // whatever the code length. Longer codes therefore get thinner bars.
            float height = UnitConverter.toPoints(0.8f);
            float width  = UnitConverter.toPoints(3.5f);

            if (rotated) {
                image.setRotationDegrees(90);
            }
            // In iText the absolute position is the lower-left corner, so "top" here is actually
            // the y of the image's bottom edge.
            image.setAbsolutePosition(left, top);

            image.setWidthPercentage(image.getWidth() / width);
            image.scaleAbsoluteHeight(height);
            image.scaleAbsoluteWidth(width);
            cb.addImage(image);

            if (text != null) {
                float textAngle;
                float textX;
                float textY;
                int alignment;

                // Rotated labels run upward, centred on half the scaled image height and starting
                // 5 points beyond the far end of the box. Horizontal labels start 5 points to the
                // right of the box and sit 7 points above its lower edge.
                if(rotated) {
                    textAngle = 90;
                    textX = left + image.getHeight() / 2.0f;
                    textY = top + width + 5;
                    alignment = PdfContentByte.ALIGN_LEFT;
                }
                else {
                    textAngle = 0;
                    textX = left + width + 5;
                    textY = top + 7;
                    alignment = PdfContentByte.ALIGN_LEFT;
                }

                // PDF text operators are valid only between beginText and endText, so the font is
                // also set inside this block.
                cb.beginText();

                FontSpec font = PdfDocumentUtils.getLargeFont(pro);

                cb.setFontAndSize(font.getBaseFont(), font.getSize());
                cb.showTextAligned(alignment, text, textX, textY, textAngle);

                cb.endText();
            }

            return true;
        } catch (DocumentException ex) {
            logger.log(Level.SEVERE, "Could not place barcode", ex);
            return false;
        }
    }

    @Override
    protected void stampPageContent(Participant participant, int pageIndex, PdfContentByte cb, FontSpec defaultStyle,
                              AnswerDao questionnaire, Course course, Language language) {

        // If the formatted id has more than five characters, drawBarcode logs the problem and
        // returns false, and this method ignores that result.
        String code = BarcodeUtil.formatValue(participant.getParticipantId());

        boolean rotated = !questionnaire.isBarcodeHorizontal();

        // The empty alt text is printed in place of the code digits, so only the pseudonym label
        // appears as readable text.
        drawBarcode(code, "", participant.getPseudonymText(), cb, null, rotated, course.getEvaluation());
    }

    @Override
    protected void stampPageInDocument(int n, PdfWriter pw, Document doc, FontSpec s, @Nullable Course c) {
        // overlays only
    }

    @Override
    protected void stampOverlay(int page, PdfContentByte cb, FontSpec defaultStyle, Course course, Language language) {
        drawBarcode(BarcodeUtil.formatValue(12345), "", "Pseudonym", cb, null, isBarcodeNeeded(course, language), course.getEvaluation());
    }

    @Override
    public void setData(AnswerDao questionnaire) {
    // nothing to do
    }

    @Override
    protected StampMode getStampMode() {
        return StampMode.ALL_PAGES;
    }


    // result types
    public static boolean isBarcodeNeeded(Course course, Language language) {
        // Reads the course's result type and returns true when its footer for the language is not
        // empty.
        PaperSettings2 resultType = course.getResultType();
        return hasValue(resultType, language);
    }

    public static boolean hasValue(PaperSettings2 resultType, Language language) {
        return !Stuff.isEmpty(resultType.getFooter(language));
    }

}
