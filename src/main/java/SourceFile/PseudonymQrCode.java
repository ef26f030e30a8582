/*
 * Form element that stamps a QR code. On participant pages it encodes the validated shortname link
 * of the participant's pseudonym; on the overlay it encodes the portal base URL. Both paths go
 * through drawQrImage, which places the image at this element's left and top with its width. A
 * pageIndex of -1 leaves page selection to the superclass; any other value stamps all pages but
 * draws only on that page.
 */
package SourceFile;

import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;

import de.talvano.common.Language;

import java.util.logging.Logger;

import lombok.SneakyThrows;

public class PseudonymQrCode extends TextFieldElement {

    private static final Logger LOGGER = Logger.getLogger(PseudonymQrCode.class.getName());

    private int pageIndex = -1;

    public PseudonymQrCode(float x, float y, float w, float h, int myPageIndex) {
        // The placeholder rectangle is replaced at once by the explicit position and size.
        super(new Rectangle(0, 0, 0, 0), "", 0, "");
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;
        this.pageIndex = myPageIndex;
    }

    public PseudonymQrCode(StampField sf) {
        // pageIndex stays -1 here, so the superclass stamp mode applies.
        super(sf, "Pseudonym-Link QR-Code");
    }

    @Override
    protected StampMode getStampMode() {
        if (pageIndex == -1) {
            return super.getStampMode();
        } else {
            return StampMode.ALL_PAGES;
        }
    }

    @Override
    @SneakyThrows
    public void stampPageContent(Participant att, int pageNum, PdfContentByte cb, FontSpec f, AnswerDao q,
                                    Course course, Language lang) {
        try {
            // only rendered if page matches (or is -1)
            if (pageIndex == -1 || pageIndex == pageNum) {
                drawQrImage(ShortlinkService.validateShortname(att.getPseudonym().getTextrep()), cb);
            }
        } catch (DataException2 ex) {
            // DataException2 from validation or image creation is rethrown wrapped in
            // DataException.
            throw new DataException(ex);
        }
    }

    /**
     * Draws a QR code image for the given link at the position of this element.
     */
    @SneakyThrows
    private void drawQrImage(final String pseuodnymLink, final PdfContentByte cb) throws DataException2 {
        // get image
        Image linkImage = PdfDocumentUtils.createQrCodeImage(cb, pseuodnymLink, width);
        // A null image draws nothing.
        if (linkImage != null) {
            // move image to the desired location
            linkImage.setAbsolutePosition(left, top);
            // add image
            cb.addImage(linkImage);
        }
    }

    @Override
    @SneakyThrows
    public void stampOverlay(int pageNum, PdfContentByte cb2, FontSpec f, Course course, Language lang) {
        try {
            // QR code with the base URL
            String baseUrl = PortalUrls.getBaseUrl();
            drawQrImage(baseUrl, cb2);
        } catch (DataException2 ex) {
            throw new DataException(ex);
        }
    }

    @Override
    public void setData(AnswerDao q) {
        // ignore
    }

    @Override
    public boolean isVisible(boolean isPreview, Participant att, Course course, int pageNum) {
        // Visible only on page 1, and outside preview only for a participant that has a pseudonym.
        return (pageNum == 1 && (isPreview || (att != null && att.getPseudonym() != null)));
    }
}
