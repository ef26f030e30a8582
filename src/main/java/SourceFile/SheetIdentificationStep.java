/*
 * Second wizard step, where the user places the sheet ID and the barcode on the PDF pages, and the
 * step checks that those areas and four corner-marker zones are blank on every page.
 * createPageComponent builds a page selector plus an editor panel for each area the import found,
 * wires both editors to one shared refresh listener, and installs the barcode drag handler on the
 * preview. getErrorMessage2 renders each page and tests every area pixel by pixel against the
 * data's renderThreshold.
 */
package SourceFile;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class SheetIdentificationStep extends WizardPage {
    private static final Logger logger = Logger.getLogger(SheetIdentificationStep.class.getName());

    PageSettingsPanel pageSelector;
    PositionSelector idField;
    OrientationPanel barcodeField;
    /**
     * Created together with the step, so the same handler is installed each time the page
     * component is built.
     */
    private AbstractMouseHandler mouseHandler = new BarcodeDragHandler(this);

    @Override
    void refreshView() {
        if (barcodeField != null) {
            barcodeField.refresh();
        }

        pageGeometry.repaint();
    }

    @Override
    protected JComponent createPageComponent() {
        // A single listener instance is shared by both fields, so its guard also blocks refreshes
        // that one field's refresh triggers in the other.
        GuardedRefreshListener listener = new GuardedRefreshListener(this);

        MigPanel content = new MigPanel(new LC().wrapAfter(1));
        PageSelectionListener pageSelectionListener = new PageSelectionListener(this);
        pageSelector = new PageSettingsPanel(data.pdfFile.getNumPages(), pageSelectionListener, true);
        content.add(pageSelector, new CC().growX());

        if (data.clipBounds != null) {
            PositionPreset defaultIdPlacement;
            // A ID area taller than it is wide starts with the vertical preset; otherwise it
            // starts with the horizontal one.
            if (data.clipBounds.h > data.clipBounds.w) {
                defaultIdPlacement = PositionPreset.BOTTOM_RIGHT_VERTICAL;
            } else {
                defaultIdPlacement = PositionPreset.BOTTOM_RIGHT_HORIZONTAL;
            }
            idField = new PositionSelector(PositionPreset.getAreaMap(), defaultIdPlacement.getLabel(), data.clipBounds, "ID");
            idField.addListener(listener);
        }
        if (data.bounds != null) {
            barcodeField = new BarcodeField(this, data.bounds, "Barcode", PdfPreview.scaledPageHeight);
            barcodeField.addListener(listener);
        }

        // Panels are added only after both fields exist, which keeps the ID panel above the
        // barcode panel.
        if (data.clipBounds != null) {
            content.add(idField.createPanel(), new CC().growX());
        }
        if (data.bounds != null) {
            content.add(barcodeField.createPanel(), new CC().growX());
        }

        pageGeometry.setMouseHandler(mouseHandler);

        return content;
    }

    @Override
    protected void initPage() {
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // The selector offers every page of the document.
        pageSelector.setPageCount(data.pdfFile.getNumPages());
    }

    @Override
    protected List<String> getKeyboardHints() {
        return Collections.emptyList();
    }

    @Override
    protected Map<Integer, QuestionListItem> getAnswersByPage() {
        return null;
    }

    @Override
    public String getTitle() {
        return "Schritt 2 von 3: Bogenidentifizierung festlegen";
    }

    @Override
    public String getErrorMessage2() {
        float pageWidthPoints = PdfPreview.pageWidth;
        float pageHeightPoints = PdfPreview.pageHeight;
        // The size grows by 3.5 points and the margin shrinks by 3.5, so with MARGIN M and
        // CORNER_LENGTH L each square spans M - 3.5 to M + L points from its corner on both axes.
        float markerSize = UnitConverter.fromPoints(PageBorderRenderer.CORNER_LENGTH + 3.5f);
        float markerMargin = UnitConverter.fromPoints(PageBorderRenderer.MARGIN - 3.5f);

        // All areas use page units with y measured upward; the ID or barcode entry is null when
        // the import found none, and it is skipped below.
        DoubleRectangle[] whiteBounds = new DoubleRectangle[]{
                data.clipBounds,
                data.bounds,
                new DoubleRectangle(
                        markerMargin, UnitConverter.fromPoints(pageHeightPoints) - markerMargin - markerSize,
                        markerSize, markerSize),
                new DoubleRectangle(
                        UnitConverter.fromPoints(pageWidthPoints) - markerMargin - markerSize,
                        UnitConverter.fromPoints(pageHeightPoints) - markerMargin - markerSize,
                        markerSize, markerSize),
                new DoubleRectangle(
                        markerMargin, markerMargin,
                        markerSize, markerSize),
                new DoubleRectangle(
                        UnitConverter.fromPoints(pageWidthPoints) - markerMargin - markerSize,
                        markerMargin,
                        markerSize, markerSize)
        };

        PDFFile doc = data.pdfFile;
        // Pages are numbered from 1 here, which matches the page number in the message.
        for (int page = 1; page <= doc.getNumPages(); page++) {
            PDFPage p = doc.getPage(page);
            // Rendered at pageWidth by pageHeight pixels, the same grid that isWhiteArea addresses
            // with its point coordinates.
            BufferedImage img = MarkDetector.renderRegion(p, 0, 0, (int) p.getBBox().getWidth(),
                    (int) p.getBBox().getHeight(),
                    (int) pageWidthPoints, (int) pageHeightPoints);
            for (DoubleRectangle bounds : whiteBounds) {
                if (bounds == null) continue;

                if (!isWhiteArea(img, bounds)) {
                    return "Fehler auf Seite " + page + ".\nEs dürfen nur weiße Pixel in den Bereichen der Eckmarkierungen" +
                            (data.bounds == null ? "" : ", des Barcodes") + " und der ID sein.";
                }
            }
        }
        return null;
    }

    /**
     * Converts the area to points, flips y downward and scans only the part inside the image; a
     * pixel fails when any of its three lowest colour bytes is below renderThreshold. With
     * pageHeight 842 and an area whose y and height convert to 10 and 20 points, rows 812 to 831
     * are scanned.
     */
    private boolean isWhiteArea(BufferedImage img, DoubleRectangle bounds) {
        int height = (int)UnitConverter.toPoints((float)bounds.h);
        int width = (int)UnitConverter.toPoints((float)bounds.w);
        int startX = (int)UnitConverter.toPoints((float)bounds.x);
        int startY = (int)(PdfPreview.pageHeight - UnitConverter.toPoints((float)bounds.y) - height);

        for (int ty = startY; ty < img.getHeight() && ty < startY+ height; ty++) {
            for (int tx = startX; tx < img.getWidth() && tx < startX + width; tx++) {
                int rgb = img.getRGB(tx, ty);
                // Checks blue, green and red in turn by shifting eight bits each time; the alpha
                // byte is never tested.
                for (int i = 0; i < 3; i++) {
                    if ((rgb&0xFF) < data.renderThreshold) {
                        return false;
                    }
                    rgb >>= 8;
                }
            }
        }
        return true;
    }

    @Override
    public ActionTask getAction() {
        return null;
    }
}
