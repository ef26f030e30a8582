/*
 * Shows one page of a PDF as a cached image and draws over it the outlines of the questions,
 * answer elements, ID area and barcode area of the current page. paintComponent asks getPageImage
 * for an image sized by getSize. A normal page is rendered on demand and kept in pageCache. Page
 * -1 means a composite of all pages, which is queued as a task and read from imageCache. Overlay
 * coordinates go through the page homography, then the zoom scale, and are finally flipped against
 * the image height. Changes to zoom, page or file reset the matching cached transforms or caches.
 * The mode chooses between full overlays and a dimmed layer with a cut-out selection.
 */
package SourceFile;

import com.lowagie.text.PageSize;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import de.talvano.common.actions.ActionRunner;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

class PdfPreview extends JComponent {

    static final Color borderColor = new Color(94, 145, 232, 150);

    static final Color borderColorAlt = new Color(94, 145, 232, 150);

    static final Color highlightColor = new Color(232, 205, 138, 150);

    /**
     * The A4 size in PDF points from iText. It serves as the base pixel size of the view at zoom
     * 1.
     */
    static final float pageHeight = PageSize.A4.getHeight();

    static final float pageWidth = PageSize.A4.getWidth();

    static final float scaledPageHeight = UnitConverter.fromPoints(pageHeight);
    static final float scaledPageWidth = UnitConverter.fromPoints(pageWidth);
    /**
     * The margin passed to getOuterBounds when a question's outer border is drawn.
     */
    static final float scaledMargin = UnitConverter.fromPoints(10.0f);

    private static final Logger logger = Logger.getLogger(PdfPreview.class.getName());

    /**
     * The color of the borders.
     */
    private static final Color darkGray = Color.DARK_GRAY;

    private static final Color lightGray = Color.LIGHT_GRAY;
    private static final Color lightGrayAlt = Color.LIGHT_GRAY;

    private static final Color orange = Color.ORANGE;

    private static final Color blueBright = Color.BLUE.brighter();
    private static final Color blueTint = new Color(0, 11, 232, 150);
    private static final Color blueFocused = new Color(44, 24, 232, 255);
    private static final Color goldFocused = new Color(232, 190, 124, 255);
    private static final Color blueFocusedText = new Color(44, 24, 232, 255);

    @NonNls
    private static final Font labelFont = new Font("Courier", Font.PLAIN, 15); //$NON-NLS-1$

    /**
     * A rotated version of the label font, used for text next to vertical ID and barcode areas.
     */
    private static final Font barcodeFont = labelFont.deriveFont(new RotatedTransform());

    /**
     * Holds composite all-page images keyed by pixel size. It is filled by renderAllPages and
     * emptied only by clearCache.
     */
    final Map<Dimension, BufferedImage> imageCache = new HashMap<>();

    /**
     * Holds per-page renders keyed by component, page and size. The map is created lazily in
     * renderPage. As a WeakHashMap it can lose entries once their keys are no longer referenced
     * elsewhere, and getPageImage renders again on any miss.
     */
    private Map<ImageCacheKey, BufferedImage> pageCache;

    /**
     * The zoom factor, 1 is 1:1.
     */
    private double zoom = 1d;

    /**
     * The source of zoom. applyZoom copies the level's factor into the zoom field.
     */
    private ZoomLevel zoomLevel = ZoomLevel.ZOOM_100;

    /**
     * The currently selected question.
     */
    private QuestionListItem selectedQuestion;

    /**
     * The selected answer element, drawn with its own outline.
     */
    private AnswerItem selectedElement;

    /**
     * The page number.
     */
    private int pageIndex = 1;

    /**
     * The current transformation.
     */
    private HomographyTransform cachedTransform;

    /**
     * Cleared together with cachedTransform whenever the page changes.
     */
    private HomographyTransform cachedInverseTransform;

    /**
     * The current zoom transformation.
     */
    private AffineTransform scaleTransform;

    /**
     * The current form the data is read from.
     */
    private WizardPage document;

    /**
     * The PDF file that is shown.
     */
    private PDFFile pdfFile;

    /**
     * The mouse handler translates user interactions to form interactions.
     */
    private AbstractMouseHandler mouseHandler;

    /**
     * Holds the PositionListeners that receive the zoomed page size after each zoom change.
     */
    private EventListenerList listeners = new EventListenerList();

    private AnswerTypeMode mode = AnswerTypeMode.DEFAULT;

    /**
     * The selection rectangle used in the answer-type modes. drawDimmedOverlay leaves this area
     * undimmed.
     */
    private Rectangle selection;
    private QuestionListItem focusedQuestion;
    private KeyBindingInstaller editorController;
    private boolean hideUnselected;


    public PdfPreview(WizardPage d, PDFFile l) {
        document = d;
        pdfFile = l;
        // At least one unzoomed A4 page in whole points.
        this.setMinimumSize(new Dimension((int) pageWidth, (int) pageHeight));
        initController();
    }

    public void setHideUnselected(boolean b) {
        hideUnselected = b;
    }

    public boolean isHideUnselected() {
        return hideUnselected;
    }

    public ZoomLevel getZoomLevel() {
        return zoomLevel;
    }

    public void zoomIn() {
        zoomLevel = zoomLevel.next();
        applyZoom();

    }

    public void zoomOut() {
        zoomLevel = zoomLevel.previous();
        applyZoom();
    }

    /**
     * Clearing scaleTransform makes getScaleTransform rebuild it with the new zoom. The page
     * transform is not reset because it does not depend on zoom. getSize grows with zoom, so the
     * next paint looks up a new cache key and renders at the new size rather than stretching an
     * old image.
     */
    protected void applyZoom() {
        zoom = zoomLevel.getFactor();
        fireZoomChanged();
        scaleTransform = null;

        if (mouseHandler != null) {
            mouseHandler.setScale(zoom);
        }
    }

    private void fireZoomChanged() {
        PositionListener[] l = listeners.getListeners(PositionListener.class);
        for (PositionListener listener : l) {
            // For example, zoom 1.5 reports 892 by 1263 for an A4 page of 595 by 842 points.
            listener.positionChanged(((int) (pageWidth * zoom)), (int) (pageHeight * zoom));
        }
    }

    public void addZoomListener(PositionListener l) {
        listeners.add(PositionListener.class, l);
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is the A4 width times zoom, and height keeps the PDF page's own aspect ratio. A
        // 600 by 800 page at zoom 2 gives 1190 by 1586.
        float h = pdfFile.getPage(pageIndex).getHeight();
        float w = pdfFile.getPage(pageIndex).getWidth();
        return new Dimension((int) (pageWidth * zoom), (int) (pageWidth * (h / w) * zoom));
    }

    @Override
    public Dimension getSize() {
        // Returns the same value as getPreferredSize. The image requested in paintComponent
        // therefore follows zoom and page aspect, not the component's actual bounds.
        float h = pdfFile.getPage(pageIndex).getHeight();
        float w = pdfFile.getPage(pageIndex).getWidth();
        return new Dimension((int) (pageWidth * zoom), (int) (pageWidth * (h / w) * zoom));
    }

    @Override
    protected void paintComponent(Graphics g) {
        BufferedImage gr = getPageImage(getSize(), pageIndex);
        if (gr != null) {
            // The image is drawn into a box of zoom times the A4 size, whatever its own aspect.
            g.drawImage(gr, 0, 0, (int) (zoom * pageWidth), (int) (zoom * pageHeight), null);
            if (g instanceof Graphics2D) {
                Graphics2D g2 = (Graphics2D) g;
                // DEFAULT draws every overlay, and both answer-type modes draw only the dimmed
                // layer. Any other mode draws no overlay.
                switch (mode) {
                    case DEFAULT:
                        drawOverlays(gr, g2);
                        break;
                    case NEW_ANSWER_TYPE:
                        drawDimmedOverlay(gr, g2);
                        break;
                    case EDIT_ANSWER_TYPE:
                        drawDimmedOverlay(gr, g2);
                        break;
                    default:
                }
            }
            // Runs only when a page image exists, after the overlays have been drawn.
            super.paintComponent(g);
        }
    }

    private void initController() {
        // Key bindings are installed once, and only for a QuestionPositionPage. Focus is requested
        // in either case.
        if (document instanceof QuestionPositionPage && editorController == null) {
            editorController = new KeyBindingInstaller(this, (QuestionPositionPage) document);
            editorController.installKeyBindings();
        }
        requestFocusInWindow();
    }

    /**
     * Renders the current page at unzoomed A4 size, whatever the current zoom.
     */
    public BufferedImage createImage2() {
        return getPageImage(new Dimension((int) pageWidth, (int) pageHeight), pageIndex);
    }

    /**
     * Covers the whole image with translucent black. clearRect then resets the selection area to
     * the transparent background, so that area shows the page undimmed.
     */
    private void drawDimmedOverlay(Image background, Graphics2D g) {
        int w = background.getWidth(null);
        int h = background.getHeight(null);
        BufferedImage overlay = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = overlay.createGraphics();
        g2.setColor(new Color(0, 0, 0, 100));
        g2.fillRect(0, 0, w, h);
        if (selection != null) {
            g2.setBackground(new Color(255, 255, 255, 0));
            Point2D[] src = new Point2D[]{
                    new Point(selection.x, selection.y),
                    new Point(selection.width, selection.height)
            };
            Point2D[] dst = new Point2D[2];
            // The selection's position and size are both scaled by zoom before the cut-out is
            // made.
            getScaleTransform().transform(src, 0, dst, 0, src.length);
            g2.clearRect((int) Math.round(dst[0].getX()), (int) (Math.round(dst[0].getY())), (int) Math.round(dst[1].getX()), (int) Math.round(dst[1].getY()));
        }
        g.drawImage(overlay, 0, 0, null);
    }

    /**
     * Only drawable questions whose position equals the current page are drawn. The ID and barcode
     * areas are drawn on every page whenever they are set.
     */
    private void drawOverlays(Image image, Graphics2D g) {
        if (document.getAnswersByPage() != null) {
            for (QuestionListItem item : document.getAnswersByPage().values()) {
                if (item.getPosition() == pageIndex) {
                    if (item.isDrawable()) {
                        drawQuestion(image, g, item);
                    }
                }
            }
        }
        if (document.getIdArea() != null) {
            drawIdArea(image, g);
        }
        if (document.getBarcodeArea() != null) {
            drawBarcodeArea(image, g);
        }
    }

    public void setPage(int idx) {
        pageIndex = idx;
        // The page transform is built from the current page's size, so both transforms must be
        // rebuilt for the new page.
        cachedTransform = null;
        cachedInverseTransform = null;
        this.repaint();
    }

    /**
     * Page -1 builds the all-pages composite. Any other page is rendered into an ARGB image of the
     * requested size, and corner marks are added before it is cached.
     */
    private void renderPage(int page, final Dimension size) {
        if (pageCache == null) {
            pageCache = new WeakHashMap<>();
        }
        if (page == -1) {
            renderAll(size);
        }
        else {
            PDFPage p = pdfFile.getPage(page);
            java.awt.Rectangle rect = new java.awt.Rectangle(0, 0, (int) p.getBBox().getWidth(), (int) p.getBBox().getHeight());
            // The clip rectangle starts at the origin and takes the bounding box's size, and it is
            // written back into that box.
            p.getBBox().setRect(rect);
            // The two trailing flags ask the renderer to draw the background and to wait until
            // rendering has finished.
            Image im = p.getImage(size.width, size.height, rect, null, true, true);
            BufferedImage out = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(im, 0, 0, null);
            // The corner marks use the current zoom and are stored in the cached image.
            drawBorder(out, g);
            cachePage(page, size, out);
        }
    }

    private void cachePage(int page, Dimension size, BufferedImage out) {
        pageCache.put(new ImageCacheKey(this, page, size), out);
    }

    private void clearCache() {
        if (pageCache != null) {
            pageCache.clear();
        }
        imageCache.clear();
    }

    public void setPdfFile(PDFFile file) {
        // Both caches are emptied before the file changes, so images of the old file cannot be
        // returned for the new one.
        clearCache();
        pdfFile = file;
    }

    private void renderAll(final Dimension size) {
        renderAllPages(size, null);
    }

    /**
     * Renders all pages on top of each other into one image.
     *
     * @param size the size the images have
     * @param progressListener receives the progress, may be null
     */
    void renderAllPages(final Dimension size, ProgressReporter2 progressListener) {
        // Starts from white and draws every page, numbered from 1, on top, each passed through
        // WhiteMaskFilter. Each page image comes from getPageImage, so it is rendered into
        // pageCache as well.
        final BufferedImage out = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size.width, size.height);
        WhiteMaskFilter filter = new WhiteMaskFilter(this);
        for (int i = 1; i <= pdfFile.getNumPages(); i++) {
            if (progressListener != null) {
                progressListener.fireProgress(i, pdfFile.getNumPages(), 1, 100, "Berechne Bild", "Seite " + i);
            }
            Image im = getPageImage(size, i);
            ImageProducer p = new FilteredImageSource(im.getSource(), filter);
            g.drawImage(Toolkit.getDefaultToolkit().createImage(p), 0, 0, null);
        }
        // Stored under the size so that getPageImage(size, -1) finds it.
        imageCache.put(size, out);
    }

    /**
     * Synchronized so that the paint path and a queued composite task do not use the caches at the
     * same moment. Page -1 never renders directly: it queues an ImageCalculationTask when nothing
     * is cached, and it returns null until imageCache holds an image of that size.
     */
    private synchronized BufferedImage getPageImage(final Dimension size, int page) {
        if (page == -1) {
            if (!imageCache.containsKey(size)) {
                ActionRunner.enqueueAction(new ImageCalculationTask(this, size));
            }
            return imageCache.get(size);
        }

        ImageCacheKey imageCacheKey = new ImageCacheKey(this, page, size);
        if (pageCache == null || !pageCache.containsKey(imageCacheKey)) {
            renderPage(page, size);
        }
        return pageCache.get(imageCacheKey);
    }

    /**
     * Sets a current question.
     *
     * @param question the question that is highlighted right now
     */
    public void setSelectedQuestion(@Nullable QuestionListItem question) {
        selectedQuestion = question;
        repaint();
    }

    /**
     * Sets an answer element that gets its own outline.
     *
     * @param el the answer element to show an outline for
     */
    public void setSelectedElement(@Nullable AnswerItem el) {
        selectedElement = el;
        repaint();
    }

    /**
     * Colors depend on two flags. A selected question gets a 2-pixel stroke: when focused it uses
     * blueFocused for the border, goldFocused for answers and blueFocusedText for the selected
     * element; otherwise blueTint and orange. Unselected questions are skipped while
     * hideUnselected is set; otherwise they use dark gray when focused and light gray when not.
     * Free-text questions get no outer border.
     */
    protected void drawQuestion(Image image, Graphics2D g, QuestionListItem question) {
        Color questionColor = blueBright;
        Color answerColor;
        Color durationColor;

        if (question != selectedQuestion) {
            if (hideUnselected) {
                return;
            }
            g.setStroke(new BasicStroke(1.0f));
            if (isFocused(question)) {
                durationColor = darkGray;
                answerColor = darkGray;
            } else {
                durationColor = lightGray;
                answerColor = lightGrayAlt;
            }
        }
        else {
            g.setStroke(new BasicStroke(2.0f));
            if (isFocused(question)) {
                // color for the selected question when the element is focused
                durationColor = blueFocused;
                answerColor = goldFocused;
                questionColor = blueFocusedText;
            } else {
                // color for the selected question when not focused
                durationColor = blueTint;
                answerColor = orange;
            }
        }

        if (question.getQuestionType() != QuestionType.FREETEXT_QUESTION) {
            // draw the border of the whole question
            g.setColor(durationColor);
            drawRect(g, image, question.getOuterBounds(scaledMargin));
        }
        // Answer outlines always use a 1-pixel stroke, whatever stroke the outer border used.
        g.setStroke(new BasicStroke(1.0f));
        g.setColor(answerColor);

        // draw all available answers
        for (AnswerItem answer : question.getAnswers()) {
            if (answer.getBounds() != null) {
                drawRect(g, image, answer.getBounds());
            }
        }

        // draw all additional answer elements
        for (AnswerItem answer : question.getAdditionalAnswers()) {
            if (answer.getBounds() != null) {
                drawRect(g, image, answer.getBounds());
            }
        }

        // draw a special border for the selected answer element
        if (selectedElement != null && selectedElement.getBounds() != null) {
            g.setColor(questionColor);
            drawRect(g, image, selectedElement.getBounds());
        }
    }

    private boolean isFocused(QuestionListItem question) {
        // Compared by identity, not by equals.
        return question == focusedQuestion;
    }

    public QuestionListItem getFocusedQuestion() {
        return focusedQuestion;
    }

    public void setFocusedQuestion(QuestionListItem question) {
        focusedQuestion = question;
    }

    /** Same as {@link #getFocusedQuestion()}: the question under the mouse. */
    public QuestionListItem getHighlightedQuestion() {
        return getFocusedQuestion();
    }

    /** Same as {@link #setFocusedQuestion(QuestionListItem)}. */
    public void setHighlightedQuestion(QuestionListItem question) {
        setFocusedQuestion(question);
    }

    /**
     * Same as {@link #isHideUnselected()}: while only the selected question is drawn, the others
     * do not react to the mouse.
     */
    public boolean isSelectionLocked() {
        return isHideUnselected();
    }

    /**
     * Draws the id area and its labels.
     *
     * @param image  the image to draw on
     * @param g      the graphics context to use for this
     */
    private void drawIdArea(Image image, Graphics2D g) {
        // The area is drawn as a red 3-pixel outline. It counts as vertical only when it is
        // strictly taller than wide.
        g.setStroke(new BasicStroke(3.0f));
        g.setColor(Color.RED);
        DoubleRectangle rect = document.getIdArea();
        drawRect(g, image, rect);

        boolean vertical = rect.h > rect.w;

        Font f = g.getFont();
        // The label size grows with zoom. At zoom 1.5, 15 times 1.5 is 22.5, which rounds to 23.
        g.setFont(labelFont.deriveFont(Math.round(15 * zoom)));

        // label it
        drawLabel(g, image, "ID", rect, vertical); //$NON-NLS-1$

        // label it again
        g.setStroke(new BasicStroke(1.0f));
        // The ID followed by a dot and the page number, for example 42.3 on page 3. For a negative
        // page index, the page count is used instead.
        String format = document.getQuestionnaireId() + ".";
        String s;

        if (pageIndex < 0) {
            s = format + pdfFile.getNumPages();
        }
        else {
            s = format + pageIndex;
        }
        Rectangle2D bounds = g.getFontMetrics().getStringBounds(s, g);

        double x = rect.x;
        double y = rect.y;
        // When vertical, rotated text starts at the right edge and sits 0.2 units beyond the
        // area's height.
        if (vertical) {
            x += rect.w;
            y += rect.h + 0.2f;
            g.setFont(barcodeFont.deriveFont(Math.round(15 * zoom)));
            drawTextAt(g, image, s, x, y);
        }
        else {
            // The text width is measured at the zoomed font, rounded, converted from points and
            // divided by zoom, which brings it into unzoomed units. Shifting left by that amount
            // plus 0.2 makes the text end just before the area.
            x += -(0.2f + UnitConverter.fromPoints(Math.round(bounds.getWidth())) / zoom);


            drawTextAt(g, image, s, x, y);
        }

        // Restores the caller's font so later overlays are not affected by the label size.
        g.setFont(f);
    }

    /**
     * Draws the place of the barcode.
     *
     * @param image the image to paint on
     * @param g     the graphics context
     */
    private void drawBarcodeArea(Image image, Graphics2D g) {
        g.setStroke(new BasicStroke(3.0f));
        g.setColor(Color.RED);
        DoubleRectangle rect = document.getBarcodeArea();
        drawRect(g, image, rect);

        boolean vertical = rect.h > rect.w;
        Font f = g.getFont();
        g.setFont(labelFont.deriveFont(Math.round(15 * zoom)));
        // label it
        drawLabel(g, image, "Barcode", rect, vertical); //$NON-NLS-1$
        double x = rect.x;
        double y = rect.y;
        if (vertical) {
            g.setFont(barcodeFont.deriveFont(Math.round(15 * zoom)));
            // The sample text is placed 5 points past the area along its long side, using the
            // rotated font when the area is vertical.
            drawTextAt(g, image, "Abcdefghij", x + rect.w, y + (rect.h + UnitConverter.fromPoints(5.0f)));
        }
        else {
            drawTextAt(g, image, "Abcdefghij", x + (rect.w + UnitConverter.fromPoints(5.0f)), y); //$NON-NLS-1$
        }

        g.setFont(f);
    }

    /**
     * Draws two strokes at each corner of the image. Each stroke starts at margin times zoom from
     * both edges and reaches to margin plus corner length, times zoom. The stroke width is 7 times
     * zoom, truncated to whole pixels.
     */
    private void drawBorder(BufferedImage image, Graphics2D g2) {
        g2.setStroke(new BasicStroke((int) (7 * zoom)));
        g2.setColor(new Color(255, 0, 0, 100));
        int h = (int) ((PageBorderRenderer.MARGIN + PageBorderRenderer.CORNER_LENGTH) * zoom);
        int k = (int) (PageBorderRenderer.MARGIN * zoom);
        g2.drawLine(k, h, k, k);
        g2.drawLine(k, k, h, k);
        g2.drawLine(image.getWidth() - k, h, image.getWidth() - k, k);
        g2.drawLine(image.getWidth() - k, k, image.getWidth() - h, k);
        g2.drawLine(image.getWidth() - h, image.getHeight() - k, image.getWidth() - k, image.getHeight() - k);
        g2.drawLine(image.getWidth() - k, image.getHeight() - k, image.getWidth() - k, image.getHeight() - h);
        g2.drawLine(k, image.getHeight() - h, k, image.getHeight() - k);
        g2.drawLine(k, image.getHeight() - k, h, image.getHeight() - k);
    }


    /**
     * Draw a text in the center of a rectangle.
     *
     * @param g        the graphics context to paint
     * @param image    the image object
     * @param s        the text to paint
     * @param item     the bounds
     * @param vertical the orientation, true iff vertical
     */
    private void drawLabel(Graphics2D g, Image image, String s, DoubleRectangle item, boolean vertical) {
        // rect[0] and rect[2] are opposite corners, and their midpoint gives the center. Adding a
        // third of the font height to the baseline roughly centers the text vertically. Y is
        // flipped against the image height.
        Point[] rect = toScreen(item);
        FontMetrics fontMetrics = g.getFontMetrics();
        Rectangle2D bounds = fontMetrics.getStringBounds(s, g);
        if (vertical) {
            // rotate the text by 90 degrees
            AffineTransform trans = new AffineTransform();
            // Rotating by minus 90 degrees makes the text read upward.
            trans.rotate(-Math.toRadians(90));
            Font f = g.getFont();
            g.setFont(f.deriveFont(trans));
            g.drawString(s, (rect[0].x + rect[2].x) / 2 + fontMetrics.getHeight() / 3,
                    Math.round(image.getHeight(null) - (rect[0].y + rect[2].y - bounds.getWidth()) / 2.0));
            g.setFont(f);
        }
        else {
            g.drawString(s, Math.round((rect[0].x + rect[2].x - bounds.getWidth()) / 2.0),
                    image.getHeight(null) - (rect[0].y + rect[2].y) / 2 + fontMetrics.getHeight() / 3);
        }
    }

    /**
     * Draws an outline rect for the specified form bounds.
     *
     * @param g    the graphics object
     * @param bufferedImage the image object
     * @param data the data to paint the rectangle for
     */
    private void drawRect(Graphics2D g, Image bufferedImage, DoubleRectangle data) {
        Point[] rect = toScreen(data);
        // Screen y runs downward, so the top edge is the image height minus rect[2].y. Width and
        // height are rect[2] minus rect[0], which assumes rect[2] is the corner with the larger x
        // and y.
        g.drawRect(rect[0].x, bufferedImage.getHeight(null) - rect[2].y, rect[2].x - rect[0].x, rect[2].y - rect[0].y);
    }

    private void drawTextAt(Graphics2D g, Image image, String text, double x, double y) {
        Point2D textPos = toScreenPoint(x, y);
        // The y value is flipped against the image height, as in drawRect.
        g.drawString(text, Math.round(textPos.getX()), Math.round(image.getHeight(null) - textPos.getY()));
    }

    /**
     * Transforms the specified rectangle to the screen.
     *
     * @param data this input data to map
     * @return the transformed rectangle
     */
    private Point[] toScreen(DoubleRectangle data) {
        // The four corners are first mapped by the page homography and then scaled by zoom in
        // place.
        Point[] rect = {new Point(), new Point(), new Point(), new Point()};
        getPageTransform().transformRect(data, rect);
        getScaleTransform().transform(rect, 0, rect, 0, rect.length);
        return rect;
    }

    /**
     * Transforms a pdf point to a window point.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @return the output transformed point
     */
    private Point2D toScreenPoint(double x, double y) {
        Point2D.Double point = new Point2D.Double();
        getPageTransform().transform(x, y, point);
        getScaleTransform().transform(point, point);
        return point;
    }

    /**
     * Transforms a window rectangle to a pdf rectangle.
     *
     * @param data the data to transform
     * @return the transformed
     */
    private DoubleRectangle toPdfRectangle(DoubleRectangle data) {
        // Uses the inverted affine form of the page homography. Width and height are mapped as a
        // second point, not as sizes. If inversion fails, the error is logged and mapping
        // continues.
        Point2D[] src = {new Point2D.Double(data.x, data.y), new Point2D.Double(data.w, data.h)};
        Point2D[] dst = {new Point2D.Double(0, 0), new Point2D.Double(0, 0)};
        AffineTransform transform = getPageTransform().toAffineTransform();
        try {
            transform.invert();
        }
        catch (NoninvertibleTransformException e) {
            logger.log(Level.SEVERE, "", e);
        }
        transform.transform(src, 0, dst, 0, src.length);
        return new DoubleRectangle(dst[0].getX(), dst[0].getY(), dst[1].getX(), dst[1].getY());
    }

    private HomographyTransform getPageTransform() {
        // Built on first use and rebuilt after setPage. It pairs the corners of a grid with the A4
        // width and an aspect-scaled height against the page's size in converted units. A 600 by
        // 800 page gives a grid height of 793.
        if (cachedTransform == null) {
            float gridUpperLeftY = UnitConverter.fromPoints(pdfFile.getPage(pageIndex).getHeight());
            float gridUpperLeftXS = UnitConverter.fromPoints(pdfFile.getPage(pageIndex).getWidth());
            int i = (int) (pageWidth * (gridUpperLeftY / gridUpperLeftXS));
            cachedTransform = new HomographyTransform(new Point(0, 0),
                    new Point((int) pageWidth, 0),
                    new Point(0, i),
                    new Point((int) pageWidth, i),
                    new DoublePoint(0, 0),
                    new DoublePoint(gridUpperLeftXS, 0),
                    new DoublePoint(0, gridUpperLeftY),
                    new DoublePoint(gridUpperLeftXS, gridUpperLeftY)
            );
        }
        return cachedTransform;
    }

    private AffineTransform getScaleTransform() {
        if (scaleTransform == null) {
            scaleTransform = AffineTransform.getScaleInstance(zoom, zoom);
        }
        return scaleTransform;
    }

    /**
     * The old handler stops receiving mouse events before the new one is given the current zoom
     * and attached. Passing null only detaches.
     */
    public void setMouseHandler(AbstractMouseHandler h) {
        if (mouseHandler != null) {
            removeMouseListener(mouseHandler);
            removeMouseMotionListener(mouseHandler);
            mouseHandler = null;
        }
        mouseHandler = h;
        if (h != null) {
            mouseHandler.setScale(zoom);
            addMouseMotionListener(h);
            addMouseListener(h);
        }
    }

    public AnswerTypeMode getMode() {
        return mode;
    }

    public void setMode(AnswerTypeMode m) {
        mode = m;
        // Entering either answer-type mode discards the previous selection, so the dimmed layer
        // starts with no cut-out.
        if (m == AnswerTypeMode.NEW_ANSWER_TYPE || m == AnswerTypeMode.EDIT_ANSWER_TYPE) {
            selection = null;
        }
        repaint();
    }

    public void setSelectionWidth(double w) {
        if (selection == null) {
            selection = new Rectangle(0, 0, 0, 0);
        }
        // Creates an empty selection at the origin if none exists. The width is the screen x of
        // the point (w, 0), after both the page transform and zoom.
        selection.width = ((int) Math.round(((toScreenPoint(w, 0).getX()))));

        repaint();
    }

    public void setSelectionHeight(double h) {
        if (selection == null) {
            selection = new Rectangle(0, 0, 0, 0);
        }
        selection.height = ((int) Math.round(((toScreenPoint(0, h).getY()))));

        repaint();
    }

    public Rectangle getSelection() {
        return selection;
    }

    /**
     * Expects a non-null rectangle. The caller's object is stored and changed in place: a negative
     * width or height becomes 5.
     */
    public void setSelection(Rectangle selection) {
        this.selection = selection;
        if (selection.width < 0) {
            selection.width = 5;
        }
        if (selection.height < 0) {
            selection.height = 5;
        }
        repaint();
    }

    public DoubleRectangle getSelectionPdf() {
        if (selection == null) {
            return null;
        }
        // Returns null when there is no selection. Otherwise the screen rectangle is mapped back
        // through toPdfRectangle.
        return toPdfRectangle(new DoubleRectangle(selection));
    }

    public double getZoom() {
        return zoom;
    }

}
