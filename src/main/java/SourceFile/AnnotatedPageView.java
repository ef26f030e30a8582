/*
 * A Swing view that shows a scanned form page inside a JScrollPane and draws recognition results
 * over it: corner markers, checkbox frames coloured by state, digit and value labels, hint boxes,
 * correction icons and navigation arrows. showPageImageWithZoom loads the image, picks a scale
 * percent, sets margins and builds scaleTransform, with a 180° turn for rotated pages. paintPage
 * then walks the page's questions and blocks to draw the overlays. Page rectangles go through
 * pageCoordinates.transformRect, then scaleTransform, and are shifted by marginX/marginY only at
 * draw time. Painting also refills annotationPolygons and the icon and arrow bounds, which
 * findQuestionAt and mouse handling read afterwards, so those reads see the state of the last
 * paint.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.RecoDigitClass;
import de.talvano.zensus.paper.AbstractRecognizedPage;
import de.talvano.zensus.paper.DoublePoint;
import de.talvano.zensus.paper.DoubleRectangle;
import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoQuestionBlockData;
import de.talvano.zensus.paper.RecoQuestionData;
import de.talvano.zensus.paper.RecoState;
import de.talvano.zensus.paper.RecoUserAction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the state of one displayed page: image, transforms, margins, focus and selection, plus the
 * hit areas left behind by the last paint. Most fields are package-visible so the canvas,
 * listeners and scroll task can read them directly.
 */
public class AnnotatedPageView {
	static final Logger LOGGER = Logger.getLogger(AnnotatedPageView.class.getName());

	/**
	 * Preferred size of the scroll pane, and the view size used whenever no page is laid out
	 * (constructor and clearPage).
	 */
	private static final Dimension DEFAULT_SIZE = new Dimension(600, 400);

	/**
	 * Outline colour for questions and blocks that need correction; its alpha of 180 keeps the
	 * scan visible underneath.
	 */
	public static final Color ERROR_RED_TRANSLUCENT = new Color(210, 10, 20, 180);
	/**
	 * WARNING_AMBER marks unmarked or empty states and backup corners. The LIGHT variant fills
	 * half of a broken checkbox, and the FAINT variant is the second fill for empty boxes whose
	 * recognized state differs.
	 */
	public static final Color WARNING_AMBER = new Color(207, 153, 13, 170);
	public static final Color WARNING_AMBER_LIGHT = new Color(207, 153, 13, 100);
	public static final Color WARNING_AMBER_FAINT = new Color(207, 153, 13, 70);
	public static final Color RED = new Color(204, 0, 0);
	public static final Color RED_LIGHT = new Color(204, 0, 0, 100);
	public static final Color BLUE = new Color(0, 130, 186);
	public static final Color BLUE_LIGHT = new Color(0, 130, 186, 100);
	public static final Color BLUE_FAINT = new Color(0, 130, 186, 70);
	public static final Color BROWN = new Color(142, 105, 9);
	public static final Color BROWN_FAINT = new Color(142, 105, 9, 70);
	public static final Color BLACK = new Color(0, 0, 0);
	/**
	 * Colour of padded number values in the hint box (see paintNumberQuestion).
	 */
	private static final Color GREEN_TRANSLUCENT = new Color(30, 130, 30, 180);
	private static final Color LIGHT_GRAY = new Color(225, 225, 225);
	private static final Color BLUE_ACCENT = new Color(0, 130, 186);
	private static final Color SHADOW_BLACK = new Color(0, 0, 0, 200);
	private static final Color SKY_BLUE = new Color(97, 193, 255);
	private static final Color WHITE_TRANSLUCENT = new Color(255, 255, 255, 100);

	/**
	 * Base fonts that are rescaled per paint as size * scalePercent * 100 / 4000, which is size *
	 * scalePercent / 40. At 40 % the base size is kept; at 100 % the 40 pt font becomes 100 pt.
	 */
	private static final Font LARGE_FONT = new Font("SansSerif", Font.BOLD, 40);
	private static final Font MEDIUM_FONT = new Font("SansSerif", Font.BOLD, 30);
	private static final Font SMALL_FONT = new Font("SansSerif", Font.BOLD, 15);
	public static final Color GREEN_LIGHT = new Color(0, 214, 130, 100);
	public static final Color GREEN = new Color(0, 214, 130);
	public static final Color DARK_GREEN = new Color(0, 64, 0);
	private static final Font PLAIN_FONT = new Font("SansSerif", Font.PLAIN, 12);

	/**
	 * Icons are loaded once for the class at their display sizes; the eye icon's 34×20 size
	 * matches the hit rectangle built in paintEyeIcon.
	 */
	private static final Image COUNT_ICON = ImageLoader
			.loadImageSized("zahlen-neu-eintragen_3", new Dimension(34, 20));
	private static final Image EYE_ICON = ImageLoader.loadImageSized("auge", new Dimension(34, 20));
	private static final Image UP_ARROW_ICON = ImageLoader.loadImageSized("tb_up", SwingHelpers.TINY_ICON_SIZE);
	private static final Image DOWN_ARROW_ICON = ImageLoader.loadImageSized("tb_down", SwingHelpers.TINY_ICON_SIZE);
	private static final Image RIGHT_ARROW_ICON = ImageLoader.loadImageSized("tb_right", SwingHelpers.TINY_ICON_SIZE);

	/**
	 * Half the tiny icon size, used to centre the arrow icons inside their 20×20 button squares.
	 */
	private static final int ARROW_HALF_WIDTH = SwingHelpers.TINY_ICON_SIZE.width / 2;
	private static final int ARROW_HALF_HEIGHT = SwingHelpers.TINY_ICON_SIZE.height / 2;

	AbstractRecognizedPage currentPage;

	/**
	 * Maps page rectangles to image pixel coordinates via transformRect. It is null until a page
	 * has been shown, and most paint helpers skip drawing while it is null.
	 */
	private PageTransform pageCoordinates;
	/**
	 * Scaled image size plus a margin on both sides of each axis; paintPage clears exactly this
	 * area.
	 */
	Dimension viewSize;
	JScrollPane scrollPane;
	/**
	 * Drives what paintPage emphasises: "NONE" (no question overlays), "ALL", "ALL_SEL", the
	 * corner or barcode ids, a question id, or "b" followed by a block id.
	 */
	@NonNls
	String focusId;
	/**
	 * Maps image pixels to canvas pixels without the margin; for rotated pages it also turns 180°
	 * about the scaled image centre. inverseTransform is its inverse and is rebuilt with it on
	 * every layout.
	 */
	private AffineTransform scaleTransform;
	AffineTransform inverseTransform;

	private boolean showGrayRating;
	/**
	 * Debug switches: showCheckboxCalc outlines each checkbox's calculation area, and
	 * showGrayRating prints gray values above the focused question's boxes and suppresses value
	 * labels and arrow buttons.
	 */
	private boolean showCheckboxCalc;
	/**
	 * When false, the next layout uses zero margins; it has no effect until showPageImageWithZoom
	 * reloads the page.
	 */
	private boolean drawAnnotations = true;
	PageEventListener source;
	/**
	 * Supplies the state of the three arrow buttons; when null, paintArrowButtons draws nothing.
	 */
	Toggleable navigationControls;
	/**
	 * The recorded user actions; digit-help badges require this to be non-null and complete (see
	 * isDigitHelpEnabled).
	 */
	private RecoPageData2 userActions;
	private BufferedImage pageImage;
	/**
	 * Current scale in percent, kept in the range 10..100 by showPageImageWithZoom; most size
	 * offsets are written as n * scalePercent / 100.
	 */
	private int scalePercent;
	ZoomMode zoomMode;

	private File imageFile;

	static final Stroke THIN_STROKE = new BasicStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
	static final Stroke THICK_STROKE = new BasicStroke(2.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);

	/**
	 * Canvas rectangles of the clickable arrow buttons and icons, without margin, as left by the
	 * last paint. An arrow bound is null when its control is disabled, and the icon bounds are
	 * reset to null at the start of each annotated paint.
	 */
	Rectangle upButtonBounds;
	Rectangle downButtonBounds;
	Rectangle rightButtonBounds;
	Rectangle countIconBounds;
	Rectangle eyeIconBounds;
	AnnotationMode mode;
	/**
	 * Digit (column) and row picked by the user for number, matrix and ranking labels; when
	 * selectedDigit is null the first invalid digit is highlighted instead.
	 */
	private Integer selectedDigit;
	private Integer selectedDigitRow;
	/**
	 * Blank border around the scaled image; drawing helpers add these offsets, while stored
	 * polygons and bounds stay without them.
	 */
	int marginY;
	int marginX;
	/**
	 * Holds the question id at index 0 and its Polygon at index 1, as returned by findQuestionAt;
	 * paintPage outlines the polygon.
	 */
	Object[] hitResult;
	Point mousePoint;
	Point dragPoint;
	Cursor cursor;
	Point pressPoint;
	/**
	 * locatePointer compares this point against rectangles transformed only by pageCoordinates, so
	 * it must hold image-pixel coordinates, not scaled canvas coordinates.
	 */
	Point mousePosition = new Point();
	/**
	 * Scratch points reused by locatePointer so that frequent pointer checks do not allocate.
	 */
	private Point corner0 = new Point();
	private Point corner1 = new Point();
	private Point corner2 = new Point();
	private Point corner3 = new Point();

	/**
	 * Label and tag outlines from the last paint, without margin. The list is static, so every
	 * instance shares it. paintPage clears it and the label painters add to it; findQuestionAt
	 * treats a point inside one of them as not hitting a question.
	 */
	static final ArrayList<Polygon> annotationPolygons = new ArrayList<Polygon>();

	/**
	 * Passed to getNumberQuestionValue when building the value label of number matrix questions.
	 */
	private boolean fullNumberValues;

	PageCanvas canvas;

	/**
	 * Divisor in the ZOOM_COLUMN_WIDTH factor, kept between 0.5 and 1 by setZoomFactor; a smaller
	 * value gives a larger scale.
	 */
	private double zoomFactor = 1.0;

	MouseAdapter mouseListener;

	/**
	 * Reused Runnable that moves the viewport; scrollToRect and scrollBy set its target and queue
	 * it on the event thread.
	 */
	private ScrollToVisibleTask scroller = new ScrollToVisibleTask(this);

	/**
	 * Viewer without callbacks, navigation controls or user actions, showing only the META_INFO
	 * badges.
	 */
	public AnnotatedPageView() {
		this(new EmptyPageListener(), null, null, false, AnnotationMode.META_INFO);
	}

	/**
	 * Same as the full constructor with ALL_ANNOTATIONS mode.
	 */
	public AnnotatedPageView(PageEventListener source, @Nullable Toggleable navigationControls,
							 RecoPageData2 originalUserActions, boolean fullNumberValues) {
		this(source, navigationControls, originalUserActions, fullNumberValues, AnnotationMode.ALL_ANNOTATIONS);
	}

	/**
	 * Builds the canvas and its scroll pane with 35 px scroll steps and a white viewport. The view
	 * keeps DEFAULT_SIZE until a page is shown.
	 */
	public AnnotatedPageView(PageEventListener source, @Nullable Toggleable navigationControls,
							 RecoPageData2 originalUserActions, boolean fullNumberValues,
							 AnnotationMode mode) {
		this.fullNumberValues = fullNumberValues;
		this.source = source;
		this.navigationControls = navigationControls;
		this.userActions = originalUserActions;

		canvas = new PageCanvas(this);
		this.scrollPane = GuiFactory.createScrollPane(canvas, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setMinimumSize(getMinimumViewSize());
		scrollPane.setPreferredSize(DEFAULT_SIZE);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(35);
		scrollPane.getVerticalScrollBar().setUnitIncrement(35);
		scrollPane.getViewport().setBackground(Color.white);
		viewSize = DEFAULT_SIZE;

		setAnnotationMode(mode);
	}

	/**
	 * Overridable lower bound for the scroll pane size.
	 */
	protected Dimension getMinimumViewSize() {
		return new Dimension(400, 400);
	}


	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * The component the page is drawn on.
	 */
	public PageCanvas getPanel() {
		return canvas;
	}

	/**
	 * Keeps at most one installed listener: a later call swaps the previous one out on the canvas
	 * instead of adding a second.
	 */
	public void setMouseListener(MouseAdapter mouseListener) {
		if (this.mouseListener != null)
			canvas.swapMouseListeners(this.mouseListener, mouseListener);
		else
			canvas.addMouseListener(mouseListener);
		this.mouseListener = mouseListener;
	}

	/**
	 * Shows a page at column width and forces the new page and its transform to replace the
	 * current one before measuring.
	 */
	public synchronized void showPage(ImgRecPair imrecpage, AbstractRecognizedPage page) {
		showPageWithZoom(imrecpage, page, ZoomMode.ZOOM_COLUMN_WIDTH, null, true);
	}

	public synchronized void showPageWithZoom(ImgRecPair imrecpage, AbstractRecognizedPage page, ZoomMode zoomMode,
											  String focusCompId, boolean jumpToPosition) {
		showPageImageWithZoom(imrecpage.getImageFile(), imrecpage.getRecFile(), page, zoomMode, focusCompId, jumpToPosition);
	}

	/**
	 * Shows a page without forcing a jump. An already shown page keeps its transform until the
	 * reload step, so question-width zoom is measured against it.
	 */
	public synchronized void showPageImage(File imageFile, File recdatafile, AbstractRecognizedPage page, ZoomMode zoomMode, String focusCompId) {
		showPageImageWithZoom(imageFile, recdatafile, page, zoomMode, focusCompId, false);
	}

	/**
	 * Lays out a page in five steps: adjust the zoom mode to the focus, fill missing image
	 * dimensions, compute a scale factor, clamp it to a whole percent, then reload and rescale the
	 * image. If the image file, page object and percent are unchanged and an image is loaded, it
	 * returns before reloading; zoomMode is still updated. It resets focusId to "NONE", so callers
	 * set focus afterwards.
	 */
	public synchronized void
	showPageImageWithZoom(File imageFile, File recdatafile, AbstractRecognizedPage page, ZoomMode zoomMode,
						  String focusCompId, boolean jumpToPosition) {
		double factor;
		// Extra width in pixels allowed around a question in ZOOM_QUESTION_WIDTH, added to the
		// question width together with the 34 px eye icon.
		int offset = 200;

		// Question-width zoom needs a focus to measure, so without one it falls back to 1:1.
		// Corner, ID and barcode foci also use 1:1, because setFocusId scrolls to fixed page
		// positions for them.
		if (focusCompId == null) {
			if (zoomMode == ZoomMode.ZOOM_QUESTION_WIDTH)
				zoomMode = ZoomMode.ZOOM_IDENTITY;

		} else if (focusCompId.equals("TL") || focusCompId.equals("TR") ||
				focusCompId.equals("BL") || focusCompId.equals("BR") ||
				focusCompId.equals("ID") || focusCompId.equals("BARCODE128")) {
			zoomMode = ZoomMode.ZOOM_IDENTITY;
		}

		// The page and its transform are replaced here only for the first page or when jumping;
		// otherwise the reload below replaces them, after the zoom factor has been computed.
		if (currentPage == null || jumpToPosition) {
			this.currentPage = page;
			this.pageCoordinates = page.createYourCoordTransformI();
		}

		double pageWidth = page.getImageWidth();
		double pageHeight = page.getImageHeight();

		// If the page data lacks image dimensions, they are read from the TIFF and written back to
		// the recognition file. On failure the view is left unchanged.
		if (pageWidth <= 0 || pageHeight <= 0) {
			try {
				RenderedImage pageImageLocal = RecFile.readTiffImage(imageFile);

				page.setImageHeight(pageImageLocal.getHeight());
				page.setImageWidth(pageImageLocal.getWidth());
				page.setImageFileName(imageFile.getName());
				RecFile.writeRecoPage(recdatafile, page);
			} catch (IOException ex) {
				LOGGER.log(Level.SEVERE, "while filling image dims", ex);
				return;
			}
		}
		// These margins are from the previous layout, since new margins are computed only after
		// the scale is known; the full-page fit therefore uses the old margins.
		int twiceMarginX = 2 * marginX;
		int twiceMarginY = 2 * marginY;
		Point viewPos = null;
		if (zoomMode == ZoomMode.ZOOM_FULL_PAGE) {
			LOGGER.log(Level.FINE, "zoom: full page");
			int paneWidth = scrollPane.getWidth();
			int paneHeight = scrollPane.getHeight();
			LOGGER.log(Level.FINE, "pane size: " + paneWidth + " x " + paneHeight);
			// Fits the page on both axes. Example: pane 800×600, page 2480×3508, margins 0:
			// min(0.3226, 0.1710) = 0.171, which becomes 17 %. Only this mode resets the view
			// position to the top-left.
			factor = Math.min(paneWidth / (pageWidth + twiceMarginX),
					paneHeight / (pageHeight + twiceMarginY));
			viewPos = new Point(0, 0);
		} else if (zoomMode == ZoomMode.ZOOM_PAGE_WIDTH) {
			LOGGER.log(Level.FINE, "zoom: page width");
			// The usable width excludes the vertical scroll bar and 5 px. Example: 1000 px usable
			// on a 2480 px page gives 1000 / 2728 = 0.367, which becomes 36 %.
			int paneWidth = scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth() - 5;
			LOGGER.log(Level.FINE, "pane width: " + scrollPane.getWidth());
			factor = paneWidth / (pageWidth * 1.1d);
		} else if (zoomMode == ZoomMode.ZOOM_COLUMN_WIDTH) {
			LOGGER.log(Level.FINE, "zoom: column width");
			int paneWidth = scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth() - 5;
			LOGGER.log(Level.FINE, "pane width: " + scrollPane.getWidth());
			// Example: usable width 1000, page width 2480, zoomFactor 0.5: 1.1 * 1000 / 1240 =
			// 0.887, which becomes 88 %; with zoomFactor 1 it is 44 %.
			factor = 1.1d * paneWidth / (pageWidth * zoomFactor);
		} else if (zoomMode == ZoomMode.ZOOM_HALF_COLUMN_WIDTH) {
			LOGGER.log(Level.FINE, "zoom: column width");
			int paneWidth = scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth() - 5;
			LOGGER.log(Level.FINE, "pane width: " + scrollPane.getWidth());
			factor = 2.2 * paneWidth / pageWidth;
		} else if (zoomMode == ZoomMode.ZOOM_QUESTION_WIDTH) {
			LOGGER.log(Level.FINE, "zoom: question width");
			// Bounds with editing false are in unscaled image pixels, so the factor directly
			// relates pane pixels to image pixels. The width allows for offset plus 34 px of icon,
			// and the height for 80 px more.
			int bounds[] = getQuestionBounds(focusCompId, false);
			int paneWidth = scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth() - 5;
			int paneHeight = scrollPane.getHeight() - scrollPane.getHorizontalScrollBar().getHeight() - 5;
			LOGGER.log(Level.FINE, "pane width: " + scrollPane.getWidth());
			factor = Math.min((double) paneWidth / (bounds[2] - bounds[0] + offset + 34),
					(double) paneHeight / (bounds[3] - bounds[1] + 80));
		} else if (zoomMode == ZoomMode.ZOOM_IDENTITY) {
			LOGGER.log(Level.FINE, "zoom: identity");
			factor = 1.0;
		} else
			throw new IllegalArgumentException();

		this.zoomMode = zoomMode;
		LOGGER.log(Level.FINE, "Scalefactor: " + factor);

		// Clamps the factor to [0.1, 1] and rounds down to a percent: 0.05 becomes 10, 1.7 becomes
		// 100 and 0.367 becomes 36. The image is therefore never enlarged beyond 100 %.
		int percent = (int) Math.floor(Math.max(Math.min(factor, 1.0), 0.1) * 100d);

		LOGGER.log(Level.FINE, "Scale percent: " + percent + " filename: " + recdatafile.getName());

		// Reload only when something that affects the picture changed. resetImageFile clears
		// imageFile to force this branch.
		if ((this.imageFile == null) || (this.pageImage == null) ||
				scalePercent != percent || (!this.imageFile.equals(imageFile)) || (this.currentPage != page)) {

			this.imageFile = imageFile;
			this.currentPage = page;
			// The old image is dropped before reading, so a failed read leaves pageImage null and
			// paintPage draws a blank area.
			pageImage = null;
			try {
				pageImage = RecFile.readPageImage(imageFile);
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, "While loading image", e);
				return;
			}

		} else {
			return;
		}

		double scaleFactor = percent / 100d;

		scalePercent = percent;
		int origWidth = pageImage.getWidth(null);
		int origHeight = pageImage.getHeight(null);
		int imgWidth = (int) (origWidth * scaleFactor);
		int imgHeight = (int) (origHeight * scaleFactor);
		if (drawAnnotations) {
			// The vertical margin is 5 % of the scaled height, e.g. 1754 px gives 87 px. Modes
			// other than ALL_ANNOTATIONS and CORNERS_AND_MARK_POS get at least 36 px horizontally.
			marginY = imgHeight * 10 / 200;
			if (mode == AnnotationMode.ALL_ANNOTATIONS || mode == AnnotationMode.CORNERS_AND_MARK_POS)
				marginX = marginY;
			else
				marginX = Math.max(marginY, 36);
		} else {
			marginX = marginY = 0;
		}
		viewSize = new Dimension(imgWidth + marginX * 2, imgHeight + marginY * 2);
		pageCoordinates = page.createYourCoordTransformI();

		// Every relayout clears the focus, which hides question overlays until setFocusId or
		// setFocusCheckbox is called.
		focusId = "NONE";
		scaleTransform = AffineTransform.getScaleInstance(scaleFactor, scaleFactor);

		// For rotated pages the image pixels are turned 180° about the original centre. The same
		// turn about the scaled centre is applied after scaling (preConcatenate), so page
		// coordinates land on the turned picture.
		if (page.isRotated()) {
			AffineTransform rotation = AffineTransform
					.getRotateInstance(Math.PI, origWidth / 2.0, origHeight / 2.0);
			AffineTransformOp op = new AffineTransformOp(rotation,
					AffineTransformOp.TYPE_BILINEAR);
			pageImage = op.filter(pageImage, null);

			rotation = AffineTransform
					.getRotateInstance(Math.PI, imgWidth / 2.0, imgHeight / 2.0);
			scaleTransform.preConcatenate(rotation);
		}

		// A pure scale by a factor of at least 0.1, optionally followed by a rotation, is always
		// invertible, so this catch is only logged.
		try {
			inverseTransform = scaleTransform.createInverse();
		} catch (NoninvertibleTransformException e) {
			LOGGER.log(Level.SEVERE, "cannot happen", e);
		}

		// The new size is pushed to the viewport and the pane revalidated and repainted; the
		// scroll bars, turned off by clearPage, are enabled again.
		scrollPane.getViewport().setViewSize(viewSize);
		if (viewPos != null)
			scrollPane.getViewport().setViewPosition(viewPos);
		scrollPane.getViewport().validate();
		scrollPane.getViewport().repaint();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	}

	/**
	 * Drops the page and image, and hides scroll bars until the next page is shown. imageFile is
	 * kept, but the missing pageImage still forces a reload.
	 */
	public void clearPage() {
		this.currentPage = null;
		this.pageImage = null;
		viewSize = DEFAULT_SIZE;
		scrollPane.getViewport().validate();
		scrollPane.getViewport().repaint();
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	}

	/**
	 * Draws the page again, e.g. after its data was saved and reloaded.
	 */
	public void refresh() {
		scrollPane.repaint();
	}

	public void setAnnotationMode(AnnotationMode mode) {
		this.mode = mode;
	}

	/**
	 * Draws a page rectangle with the current colour. Like all frames that go through
	 * paintFramedPoints, it appears only in ALL_ANNOTATIONS or CORNERS_AND_MARK_POS mode.
	 */
	public void paintRectangle(Graphics2D g, DoubleRectangle rect) {
		Point[] points = {new Point(), new Point(), new Point(), new Point()};
		paintRectangleStyled(g, rect, points, false, false, LineStyle.NORMAL);
	}

	/**
	 * Transforms the rectangle into the caller's point array, which then holds canvas coordinates
	 * for later use. Nothing happens while pageCoordinates is null.
	 */
	private void paintRectangleStyled(Graphics2D g, DoubleRectangle rect, Point[] points, boolean rFlag,
									  boolean broken, LineStyle lineStyle) {
		if (pageCoordinates != null) {
			pageCoordinates.transformRect(rect, points);
			paintPointsStyled(g, points, rFlag, broken, lineStyle);
		}
	}

	/**
	 * Fills a page rectangle with the current colour. Used for the faint second colour of a
	 * checkbox and only in ALL_ANNOTATIONS mode.
	 */
	private void paintRectanglePoints(Graphics2D g, DoubleRectangle rect, Point[] points) {
		if (mode != AnnotationMode.ALL_ANNOTATIONS)
			return;

		if (pageCoordinates != null) {
			pageCoordinates.transformRect(rect, points);
			for (int i = 0; i < 4; i++)
				scaleTransform.transform(points[i], points[i]);

			Polygon polygon = new Polygon();
			for (Point point : points) {
				polygon.addPoint(point.x, point.y);
			}
			fillPolygonOffset(g, polygon);
		}
	}

	/**
	 * Returns the rectangle as a canvas polygon without margin, or null if the rectangle, the page
	 * transform or the scale transform is missing.
	 */
	private Polygon toScreenPolygon(DoubleRectangle rect, Point[] points) {
		if ((pageCoordinates == null) || (rect == null) || (scaleTransform == null))
			return null;

		pageCoordinates.transformRect(rect, points);
		for (int i = 0; i < 4; i++)
			scaleTransform.transform(points[i], points[i]);

		Polygon polygon = new Polygon();
		for (Point point : points) {
			polygon.addPoint(point.x, point.y);
		}

		return polygon;
	}

	/**
	 * The points are in image pixels and are overwritten with canvas coordinates.
	 */
	public void paintPoints(Graphics2D g, Point[] points, boolean rFlag, boolean broken) {
		paintPointsStyled(g, points, rFlag, broken, LineStyle.NORMAL);
	}

	public void paintPointsStyled(Graphics2D g, Point[] points, boolean drawFrame, boolean broken,
								  LineStyle lineStyle) {
		for (int i = 0; i < 4; i++)
			scaleTransform.transform(points[i], points[i]);

		paintFramedPoints(g, points, drawFrame, broken, lineStyle);
	}

	/**
	 * Bounds are {minX, minY, maxX, maxY} in canvas coordinates and get 15 px of padding. Example:
	 * {100, 200, 300, 260} gives a frame from (85, 185) to (315, 275).
	 */
	private void paintBox(Graphics2D g, int bounds[], boolean rFlag) {
		Point[] points = {new Point(bounds[0] - 15, bounds[1] - 15),
				new Point(bounds[0] - 15, bounds[3] + 15),
				new Point(bounds[2] + 15, bounds[3] + 15),
				new Point(bounds[2] + 15, bounds[1] - 15)
		};

		paintFramedPoints(g, points, rFlag, false, LineStyle.NORMAL);
	}

	/**
	 * Because && binds tighter than ||, frames are drawn in ALL_ANNOTATIONS or
	 * CORNERS_AND_MARK_POS mode, or in QUESTION_FRAME mode when rFlag is set. A broken box is
	 * split at the midpoints of edges 1–2 and 0–3: the half touching points 3 and 2 is filled
	 * light blue, the other light amber, and both are outlined in the caller's colour.
	 */
	private void paintFramedPoints(Graphics2D g, Point points[], boolean rFlag, boolean broken,
								   LineStyle lineStyle) {
		if (rFlag && mode == AnnotationMode.QUESTION_FRAME ||
				mode == AnnotationMode.ALL_ANNOTATIONS
				|| mode == AnnotationMode.CORNERS_AND_MARK_POS) {
			if (broken) {
				Color defaultColor = g.getColor();
				Polygon d = new Polygon();
				d.addPoint(points[3].x, points[3].y);
				d.addPoint(points[2].x, points[2].y);
				d.addPoint((points[1].x + points[2].x) / 2, (points[1].y + points[2].y) / 2);
				d.addPoint((points[0].x + points[3].x) / 2, (points[0].y + points[3].y) / 2);
				g.setColor(BLUE_LIGHT);
				fillPolygonOffset(g, d);
				g.setColor(defaultColor);
				paintPolygonStyled(g, d, LineStyle.NORMAL);
				Polygon c = new Polygon();
				c.addPoint((points[1].x + points[2].x) / 2, (points[1].y + points[2].y) / 2);
				c.addPoint((points[0].x + points[3].x) / 2, (points[0].y + points[3].y) / 2);
				c.addPoint(points[0].x, points[0].y);
				c.addPoint(points[1].x, points[1].y);
				g.setColor(WARNING_AMBER_LIGHT);
				fillPolygonOffset(g, c);
				g.setColor(defaultColor);
				paintPolygonStyled(g, c, LineStyle.NORMAL);
			} else {
				Polygon polygon = new Polygon();
				for (Point point : points)
					polygon.addPoint(point.x, point.y);
				paintPolygonStyled(g, polygon, lineStyle);
			}
		}
	}

	/**
	 * Swaps in the style's stroke only for this outline and restores the caller's stroke after.
	 */
	private void paintPolygonStyled(Graphics2D g, Polygon polygon, LineStyle lineStyle) {
		Stroke oldStroke = g.getStroke();
		g.setStroke(lineStyle.getStroke());
		drawPolygonOffset(g, polygon);
		g.setStroke(oldStroke);
	}

	/**
	 * Draws a value tag beside a digit box with a notch pointing at the box: to the right for
	 * column j = 0, mirrored to the left otherwise. The tag is as wide as the box plus 10 *
	 * scalePercent / 100. Example at 50 %: the 5 px gap becomes 2 px and the notch tip sits 15 px
	 * outside. The polygon goes into annotationPolygons, so clicks on it do not select a question.
	 */
	private void paintNumberLabel(Graphics2D g, Point[] points,
								  RecoDigitClass recoClass, boolean rFlag, boolean incorrect, int j) {

		Stroke savedStroke = g.getStroke();
		Font savedFont = g.getFont();
		g.setStroke(THIN_STROKE);
		// Tag font size is 40 * scalePercent / 40, which equals scalePercent, e.g. 50 pt at 50 %.
		g.setFont(LARGE_FONT.deriveFont(LARGE_FONT.getSize() * scalePercent * 100f / 4000f));
		String value = recoClass.getAnnotationValue();
		int labelWidth = g.getFontMetrics().stringWidth(value);
		int lineHeight = g.getFontMetrics().getAscent();

		Point corner1 = points[2];
		Point corner2 = points[3];

		int originX = corner1.x + (int) (5 * scalePercent / 100f);
		int oppositeX = corner2.x - (int) (5 * scalePercent / 100f);
		int originY = Math.min(corner1.y, corner2.y);
		int oppositeY = Math.max(points[0].y, points[1].y);
		int rectWidth = originX - oppositeX;
		Polygon polygon = new Polygon();

		int drawX;
		if (j < 1) {
			drawX = originX + (rectWidth - labelWidth) / 2;
			polygon.addPoint(originX, originY);
			polygon.addPoint(originX + rectWidth, originY);
			polygon.addPoint(originX + rectWidth, oppositeY);
			polygon.addPoint(originX, oppositeY);
			polygon.addPoint(originX, originY + (int) (40 * scalePercent / 100f));
			polygon.addPoint(originX - (int) (30 * scalePercent / 100f),
					originY + (int) (46 * scalePercent / 100f));
			polygon.addPoint(originX, originY + (int) (20 * scalePercent / 100f));
		} else {
			drawX = oppositeX - (rectWidth + labelWidth) / 2;
			polygon.addPoint(oppositeX, originY);
			polygon.addPoint(oppositeX - rectWidth, originY);
			polygon.addPoint(oppositeX - rectWidth, oppositeY);
			polygon.addPoint(oppositeX, oppositeY);
			polygon.addPoint(oppositeX, originY + (int) (40 * scalePercent / 100f));
			polygon.addPoint(oppositeX + (int) (30 * scalePercent / 100f),
					originY + (int) (46 * scalePercent / 100f));
			polygon.addPoint(oppositeX, originY + (int) (20 * scalePercent / 100f));
		}

		if (rFlag) {
			g.setColor(SKY_BLUE);
			fillPolygonOffset(g, polygon);
		} else {
			g.setColor(Color.WHITE);
			fillPolygonOffset(g, polygon);
		}
		if (incorrect) {
			g.setColor(RED);
		} else {
			g.setColor(BLUE);
		}

		annotationPolygons.add(polygon);
		drawPolygonOffset(g, polygon);

		g.setColor(SHADOW_BLACK);
		// Centres the text's ascent vertically in the tag, 4 px higher than exact.
		drawText(g, value, drawX, oppositeY - ((oppositeY - originY) - lineHeight) / 2 - 4);
		g.setFont(savedFont);
		g.setStroke(savedStroke);
	}

	/**
	 * Draws a value tag above a number or wildcard box: its bottom sits 15 * scalePercent / 100
	 * above the box top, with a small notch pointing down near the right edge. The text is centred
	 * over the box. The recognized class is used when present, otherwise the wildcard class.
	 */
	private void paintAnswerLabel(Graphics2D g, Point[] points, RecoDigitClass recoClass,
								  WildcardRecoClass wildcardClass, boolean rFlag, boolean incorrect) {

		Stroke savedStroke = g.getStroke();
		Font savedFont = g.getFont();
		g.setStroke(THIN_STROKE);
		g.setFont(LARGE_FONT.deriveFont(LARGE_FONT.getSize() * scalePercent * 100f / 4000f));
		String value = recoClass != null ? recoClass.getAnnotationValue() : wildcardClass.getAnnotationValue();
		int labelWidth = g.getFontMetrics().stringWidth(value);
		int lineHeight = g.getFontMetrics().getAscent();
		int drawX = points[3].x + (points[2].x - points[3].x - labelWidth) / 2;
		int originY = Math.min(points[3].y, points[2].y) - (int) (15 * scalePercent / 100f);
		Polygon polygon = new Polygon();
		polygon.addPoint(points[3].x, originY - lineHeight);
		polygon.addPoint(points[2].x, originY - lineHeight);
		polygon.addPoint(points[2].x, originY + (int) (10 * scalePercent / 100f));
		polygon.addPoint(points[2].x - (int) (10 * scalePercent / 100f),
				originY + (int) (10 * scalePercent / 100f));
		polygon.addPoint(points[2].x - (int) (23 * scalePercent / 100f),
				originY + (int) (25 * scalePercent / 100f));
		polygon.addPoint(points[2].x - (int) (20 * scalePercent / 100f),
				originY + (int) (10 * scalePercent / 100f));
		polygon.addPoint(points[3].x, originY + (int) (10 * scalePercent / 100f));

		if (rFlag) {
			g.setColor(SKY_BLUE);
			fillPolygonOffset(g, polygon);
		} else {
			g.setColor(Color.WHITE);
			fillPolygonOffset(g, polygon);
		}
		if (incorrect) {
			g.setColor(RED);
		} else {
			g.setColor(BLUE);
		}
		annotationPolygons.add(polygon);
		drawPolygonOffset(g, polygon);

		g.setColor(SHADOW_BLACK);
		drawText(g, value, drawX, originY);
		g.setFont(savedFont);
		g.setStroke(savedStroke);
	}

	/**
	 * All callers pass margin-free coordinates; this adds the margins.
	 */
	private void drawText(Graphics2D g, String value, int x, int y) {
		g.drawString(value, x + marginX, y + marginY);
	}

	/**
	 * Paints in a fixed order, so later items lie on top: white background, scaled image with
	 * frame and shadow, detected, temporary and backup corners, question and block overlays, the
	 * hint box and region labels, the hit outline, then reference points and rectangles from the
	 * transform, then META_INFO badges. Empty pages stop after the image. Icon bounds and
	 * annotationPolygons are reset just before the question overlays.
	 */
	public void paintPage(Graphics2D g) {
		g.setColor(Color.WHITE);
		int iWidth = viewSize.width;
		int iHeight = viewSize.height;
		g.fillRect(0, 0, iWidth, iHeight);

		if (pageImage == null || currentPage == null) {
			LOGGER.log(Level.FINE, "No image to paint or no data");
			return;
		}

		LOGGER.log(Level.FINE, String.format("width: %d; height: %d", iWidth, iHeight));
		int narrowViewWidthX = iWidth - marginX * 2;
		int narrowViewHeightY = iHeight - marginY * 2;
		g.drawImage(pageImage, 0 + marginX, 0 + marginY, narrowViewWidthX, narrowViewHeightY, null);
		g.setColor(new Color(100, 100, 100));
		g.drawRect(marginX, marginY, narrowViewWidthX, narrowViewHeightY);
		// Two 3 px dark strips offset by 4 px along the bottom and right edges form a drop shadow.
		g.fillRect(marginX + 4, marginY + narrowViewHeightY, narrowViewWidthX - 1, 3);
		g.fillRect(marginX + narrowViewWidthX, marginY + 4, 3, narrowViewHeightY - 1);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (currentPage != null)
			if (currentPage.isEmptyPage()) {
				return;
			}
		Point p1 = new Point(), p2 = new Point(), p3 = new Point(), p4 = new Point();
		Point[] points = {p1, p2, p3, p4};
		// Detected corners are drawn translucent only while no temporary corner replaces them. On
		// rotated pages each marker shape uses the opposite corner name because the picture has
		// been turned.
		if (mode == AnnotationMode.ALL_ANNOTATIONS
				|| mode == AnnotationMode.CORNERS_AND_MARK_POS) {
			DoublePoint corner;
			if (!currentPage.getImageTL().isNull()) {
				DoublePoint overrideCorner = currentPage.getTempImageTL(true);
				if (overrideCorner == null) {
					setHighlightColor(g);
					corner = currentPage.getImageTL();
					p1.setLocation(corner.x, corner.y);
					drawCornerMarker(g, p1, currentPage.isRotated() ? "BR" : "TL");
				}
			}
			if (!currentPage.getImageTR().isNull()) {
				DoublePoint overrideCorner = currentPage.getTempImageTR(true);
				if (overrideCorner == null) {
					setHighlightColor(g);
					corner = currentPage.getImageTR();
					p1.setLocation(corner.x, corner.y);
					drawCornerMarker(g, p1, (currentPage.isRotated() ? "BL" : "TR"));
				}
			}
			if (!currentPage.getImageBL().isNull()) {
				DoublePoint overrideCorner = currentPage.getTempImageBL(true);
				if (overrideCorner == null) {
					setHighlightColor(g);
					corner = currentPage.getImageBL();
					p1.setLocation(corner.x, corner.y);
					drawCornerMarker(g, p1, (currentPage.isRotated() ? "TR" : "BL"));
				}
			}
			if (!currentPage.getImageBR().isNull()) {
				DoublePoint overrideCorner = currentPage.getTempImageBR(true);
				if (overrideCorner == null) {
					setHighlightColor(g);
					corner = currentPage.getImageBR();
					p1.setLocation(corner.x, corner.y);
					drawCornerMarker(g, p1, (currentPage.isRotated() ? "TL" : "BR"));
				}
			}
		}

		g.setColor(new Color(0, 130, 186));

		// allowsEditing is false in this class; subclasses that return true get the id line at the
		// top-left margin.
		if (allowsEditing()) {
			g.setFont(UiConstants.TITLE_BOLD_FONT);

			drawText(g, "ID: " + currentPage.metaInformation.veranstaltungsId + "/"
					+ currentPage.metaInformation.page, 0, 0);
		}

		// Temporary corners set by the user are drawn in opaque blue on top of the detected ones.
		if (mode == AnnotationMode.ALL_ANNOTATIONS
				|| mode == AnnotationMode.CORNERS_AND_MARK_POS) {
			DoublePoint corner;
			if (currentPage.getTempImageTL(true) != null && !currentPage.getTempImageTL(true).isNull()) {
				corner = currentPage.getTempImageTL(true);
				p1.setLocation(corner.x, corner.y);
				drawCornerMarker(g, p1, (currentPage.isRotated() ? "BR" : "TL"));
			}
			if (currentPage.getTempImageTR(true) != null && !currentPage.getTempImageTR(true).isNull()) {
				corner = currentPage.getTempImageTR(true);
				p1.setLocation(corner.x, corner.y);
				drawCornerMarker(g, p1, (currentPage.isRotated() ? "BL" : "TR"));
			}
			if (currentPage.getTempImageBL(true) != null && !currentPage.getTempImageBL(true).isNull()) {
				corner = currentPage.getTempImageBL(true);
				p1.setLocation(corner.x, corner.y);
				drawCornerMarker(g, p1, (currentPage.isRotated() ? "TR" : "BL"));
			}
			if (currentPage.getTempImageBR(true) != null && !currentPage.getTempImageBR(true).isNull()) {
				corner = currentPage.getTempImageBR(true);
				p1.setLocation(corner.x, corner.y);
				drawCornerMarker(g, p1, (currentPage.isRotated() ? "TL" : "BR"));
			}
		}
		// A backup corner is drawn in amber when a temporary corner replaces the detected one or
		// when no corner was detected, and only if the backup point is set.
		g.setColor(WARNING_AMBER);
		if (mode == AnnotationMode.ALL_ANNOTATIONS
				|| mode == AnnotationMode.CORNERS_AND_MARK_POS) {
			DoublePoint corner;
			if (!currentPage.getBackupTL().isNull()
					&& !currentPage.getBackupTL().equals(new DoublePoint())
					&& (currentPage.getTempImageTL(true) != null || currentPage.getImageTL().isNull())) {
				corner = currentPage.getBackupTL();
				p1.setLocation(corner.x, corner.y);
				drawCornerMarker(g, p1, (currentPage.isRotated() ? "BR" : "TL"));
			}
			if (!currentPage.getBackupTR().isNull()
					&& !currentPage.getBackupTR().equals(new DoublePoint())
					&& (currentPage.getTempImageTR(true) != null || currentPage.getImageTR().isNull())) {
				corner = currentPage.getBackupTR();
				p1.setLocation(corner.x, corner.y);
				drawCornerMarker(g, p1, (currentPage.isRotated() ? "BL" : "TR"));
			}
			if (!currentPage.getBackupBL().isNull()
					&& !currentPage.getBackupBL().equals(new DoublePoint())
					&& (currentPage.getTempImageBL(true) != null || currentPage.getImageBL().isNull())) {
				corner = currentPage.getBackupBL();
				p1.setLocation(corner.x, corner.y);
				drawCornerMarker(g, p1, (currentPage.isRotated() ? "TR" : "BL"));
			}
			if (!currentPage.getBackupBR().isNull()
					&& !currentPage.getBackupBR().equals(new DoublePoint())
					&& (currentPage.getTempImageBR(true) != null || currentPage.getImageBR().isNull())) {
				corner = currentPage.getBackupBR();
				p1.setLocation(corner.x, corner.y);
				drawCornerMarker(g, p1, (currentPage.isRotated() ? "TL" : "BR"));
			}
		}

		// Hit areas are rebuilt from this paint, so clicks are tested against what is currently
		// shown.
		countIconBounds = null;
		eyeIconBounds = null;

		annotationPolygons.clear();

		// Insertion order matters: the gap calculation below walks regions in the order their
		// questions were painted.
		HashMap<String, Region> regions = new LinkedHashMap<String, Region>();
		if (focusId == null) {
			focusId = "NONE";
		}

		// With focus "NONE" no question overlays are painted, and the hint box and region labels
		// are skipped.
		if (!focusId.equals("NONE") && !currentPage.isEmptyPage()) {
			TextStyle textStyle = new TextStyle();

			for (String qid : currentPage.getQuestionIds(false)) {
				if (mode == AnnotationMode.QUESTION_FRAME && !qid.equals(focusId)) {
					continue;
				}

				paintQuestion(g, p1, p2, p3, p4, points, regions, textStyle, qid, currentPage.getQuestion(qid));
			}

			// Blocks paint their own questions and child blocks recursively; in QUESTION_FRAME
			// mode, blocks that do not contain the focused question are skipped.
			for (String qbid : currentPage.getQuestionBlockIds()) {
				RecoQuestionBlockData rqbd = currentPage.getQuestionBlock(qbid);

				if (mode == AnnotationMode.QUESTION_FRAME &&
						!rqbd.containsQuestion(currentPage.getQuestion(focusId))) {
					continue;
				}

				paintQuestionBlock(rqbd, p1, p2, p3, p4, points, textStyle, regions, g);
			}

			// paintNumberQuestion fills textStyle. A padded label wins over the raw value kept in
			// fontName. textStyle.size and textStyle.lineHeight carry the question's left x and
			// bottom y, which paintHintBox takes as its position. The bold flag is false for
			// refused answers and acts as the box's "small" switch.
			if (textStyle.label != null)
				paintHintBox(g, textStyle.color, textStyle.label, textStyle.bold,
						textStyle.size, textStyle.lineHeight, selectedDigit == null);
			else if (!Stuff.isNullOrEmpty(textStyle.fontName)) {
				paintHintBox(g, textStyle.color, textStyle.fontName, textStyle.bold,
						textStyle.size, textStyle.lineHeight, false);
			}
			
			// Finds the smallest vertical step between named regions, starting from the first
			// region's height, to size all region labels alike. Example: regions at y 100 (height
			// 40), 130 and 200 give min(40, 30, 70) = 30.
			Integer minHeight = null;
			int lastRegionY = 0;
			for (Region region : regions.values()) {
				if (region.getName() != null) {
					if (minHeight == null) {
						minHeight = region.getHeight();
						lastRegionY = region.getY();
					} else {
						minHeight = Math.min(minHeight, region.getY() - lastRegionY);
						lastRegionY = region.getY();
					}
				}
			}
			
			for (Region region : regions.values()) {
                if (region.getName() == null)
                    continue;

                // The first loop sets minHeight as soon as it sees a named region, so it is set
                // here.
                assert minHeight != null;
                paintTextLabel(g, region.getName(), false, region.getX(), region.getY(), minHeight,
						region.selected);
			}
		}

		// The hit polygon is already in canvas coordinates, so it is outlined without
		// transforming.
		if (hitResult != null) {
			g.setColor(BLUE_ACCENT);
			paintPolygonStyled(g, (Polygon) hitResult[1], LineStyle.NORMAL);
		}

		// drawCircleMarker transforms its point in place, so each reference point is copied into a
		// scratch point first.
		List<Point> cts = null;
		if (pageCoordinates != null) {
			cts = pageCoordinates.getPoints();
		}
		if (cts != null && !cts.isEmpty()) {
			g.setColor(Color.orange.darker());
			Point p = new Point();
			for (Point at : cts) {
				p.setLocation(at);
				drawCircleMarker(g, p);
			}
		}
		// Rectangles reported by the page transform are outlined in cyan; since paintPoints goes
		// through paintFramedPoints, they show only in ALL_ANNOTATIONS or CORNERS_AND_MARK_POS
		// mode.
		List<DoubleRectangle> cts2 = null;
		if (pageCoordinates != null) {
			cts2 = pageCoordinates.getRectangles();
		}
		if (cts2 != null && !cts2.isEmpty()) {
			g.setColor(Color.cyan.darker());

			Point[] coords = DataMatrixPageRecognizer.newPointArray();
			for (DoubleRectangle rect : cts2) {
				coords[0].setLocation(rect.x, rect.y);
				coords[1].setLocation(rect.x + rect.w, rect.y);
				coords[2].setLocation(rect.x + rect.w, rect.y + rect.h);
				coords[3].setLocation(rect.x, rect.y + rect.h);
				paintPoints(g, coords, false, false);
			}
		}

		// The badges are placed relative to the visible viewport rectangle, so they stay at the
		// top-left and bottom-right of the visible area while scrolling.
		if (mode == AnnotationMode.META_INFO) {
			String text = currentPage.getId() + "." + currentPage.getPage() + " - " + currentPage.getImageFileName();
			Rectangle viewRect = scrollPane.getViewport().getViewRect();
			drawTextBadge(g, text, viewRect.x + 5, viewRect.y + 15);

			text = String.valueOf(currentPage.getPage());
			drawTextBadge(g, text, viewRect.x + viewRect.width - 20, viewRect.y + viewRect.height - 20);
		}
	}

	/**
	 * Draws a rounded, filled badge sized from the string bounds plus 8 px wide and 4 px high,
	 * with the text 5 px in from the left.
	 */
	public void drawTextBadge(Graphics g, String value, int x, int y) {
		g.setColor(PageColors.accentLightColor);
		FontMetrics metrics = g.getFontMetrics();
		Rectangle2D bounds = metrics.getStringBounds(value, g);

		g.fillRoundRect(x, y - metrics.getAscent(), ((int) bounds.getWidth()) + 8, ((int) bounds.getHeight()) + 4, 10, 10);
		g.setColor(PageColors.accentDarkColor);
		g.drawRoundRect(x, y - metrics.getAscent(), ((int) bounds.getWidth()) + 8, ((int) bounds.getHeight()) + 4, 10, 10);

		g.drawString(value, x + 5, y + 2);
	}

	/**
	 * Paints a block's questions and then its child blocks recursively, then its frame so the
	 * frame lies on top. The frame appears when the block is focused as "b" plus its id, or when
	 * it needs correction; red wins over blue. Correction icons are added only for the focused
	 * block.
	 */
	private void paintQuestionBlock(RecoQuestionBlockData rqbd, Point p1, Point p2, Point p3, Point p4,
									Point[] pp, TextStyle textStyle, HashMap<String, Region> regions, Graphics2D g) {
		if (!focusId.equals("NONE")) {
			for (String qid : rqbd.getQuestionIds(false)) {
				if (mode == AnnotationMode.QUESTION_FRAME && !qid.equals(focusId)) {
					continue;
				}

				paintQuestion(g, p1, p2, p3, p4, pp, regions, textStyle, qid, rqbd.getQuestion(qid));
			}
			
            for (String qbid : rqbd.getChildBlockIds()) {
                RecoQuestionBlockData rqbd2 = rqbd.getChildBlock(qbid);

                if (mode == AnnotationMode.QUESTION_FRAME &&
                        !rqbd2.containsQuestion(currentPage.getQuestion(focusId))) {
                    continue;
                }

                paintQuestionBlock(rqbd2, p1, p2, p3, p4, pp, textStyle, regions, g);
            }
		}
        
        boolean highlight = ("b" + rqbd.getId()).equals(focusId);
        boolean markedDef = currentPage.needsCorrection(rqbd, false);
        if (highlight || markedDef) {
            g.setColor(markedDef ? ERROR_RED_TRANSLUCENT : BLUE);

            // Block bounds are in canvas coordinates and get the same 15 px padding as paintBox.
            int[] bounds = getBlockBounds(rqbd.getId(), true);
            pp[0].setLocation(bounds[0]-15, bounds[1]-15);
            pp[1].setLocation(bounds[0]-15, bounds[3]+15);
            pp[2].setLocation(bounds[2]+15, bounds[3]+15);
            pp[3].setLocation(bounds[2]+15, bounds[1]-15);

            paintFramedPoints(g, pp, true, false, LineStyle.NORMAL);
            if (highlight) {
                paintCorrectionIcons(g, bounds, false);
            }
        }
    }

    /**
     * Chooses a painter by question type. Number and selection painters are skipped for questions
     * with no marked-answer list. A free-text question draws its text field; when
     * Initializer.isKlaus() is true it is also painted as a number question if it is
     * number-recognized, or otherwise falls through to the selection painter if it has point
     * fields. Other-answer text fields are outlined afterwards.
     */
    protected void paintQuestion(Graphics2D g, Point p1, Point p2, Point p3, Point p4,
                                 Point[] points, HashMap<String, Region> regions, TextStyle textStyle, String qid, RecoQuestionData question) {
        QuestionType qType = question.getType();

		switch (qType) {

		case NUM_RECO_QUESTION:
		case WILDCARD_QUESTION:
			if (currentPage.getMarkedAnswerIds(qid) == null)
				return;
			paintNumberQuestion(g, p1, p2, p3, p4, points, textStyle, qid, question);
			break;

		case FREETEXT_QUESTION:
			paintTextField(g, points, qid, question);
			
			if (Initializer.isKlaus() && question.isNumRecoQuestion()) {
				paintNumberQuestion(g, p1, p2, p3, p4, points, textStyle, qid, question);
				break;
			}
			if (!Initializer.isKlaus() || !RecoQuestionData.isFreetextQuestionWithPointFields(question))
				break;
			// free text questions with point fields are painted like selection questions

		case PERMUTATION_QUESTION:
		case MULTI_SEL_QUESTION:
		case SINGLE_SEL_QUESTION:
		case K_PRIM:
		case NUM_MATRIX_QUESTION:
		case PERSON_SELECTION_QUESTION:
		case MATRIKEL:
			if (currentPage.getMarkedAnswerIds(qid) == null)
				return;
			paintMatrixQuestion(g, points, regions, qid, qType);
			break;

		case BARCODE_QUESTION:
			paintBarcodeQuestion(qid, g, points);
			break;

		case CALIBRATION:
			paintCalibration(g, qid);
			break;

		case RANKING_QUESTION:
			paintRankingQuestion(g, points, question);
			break;

		default:
			break;
		}

		// Other-answer fields are outlined blue when marked and amber otherwise; with rFlag false
		// they show only in ALL_ANNOTATIONS or CORNERS_AND_MARK_POS mode.
		for (int i = 0; i < question.getNumOtherAnswers(); i++) {
			int otherId = question.getOtherAnswerId(i);
			if (currentPage.getTextFieldState(qid, otherId)==RecoState.MARKED)
				g.setColor(BLUE);
			else
				g.setColor(WARNING_AMBER);
			paintRectangleStyled(g, RecFile.shrinkRectangle(currentPage.getTextFieldArea(qid,
					otherId)), points, false, false, LineStyle.NORMAL);
		}
	}

	/**
	 * Paints a ranking question. Focused: outlines the digit boxes, draws a tag per rank and adds
	 * icons. Unfocused: outlines only boxes needing correction, with a 3 px stroke, and prints a
	 * count per row. Refused rankings get neither tags nor counts. Points end up holding the last
	 * transformed box, which paintCountLabel uses for its baseline.
	 */
	protected void paintRankingQuestion(Graphics2D g, Point[] points, RecoQuestionData question) {
		if (question.getType() != QuestionType.RANKING_QUESTION)
			return;

		if (question.getMarkedCheckboxAnswerIds() == null) {
			return;
		}

        final boolean dh=isDigitHelpEnabled();
        final boolean refuseAnswer = question.hasRefuseAnswer();
        final boolean isRefuse = question.isRefuseAnswerMarked();

		// The refusal box is not a choice, so it is left out of the rank count.
		int numChoices = question.getAnswerIds().size();
		if (question.hasRefuseAnswer())
			--numChoices;

		int numberColumns = 1;
		Integer maxAnswerCount = question.getMaxRankingAnswerCount();
		if (maxAnswerCount == null)
			maxAnswerCount = numChoices;

		// More than nine ranks switch to two digit columns per rank. Example: 12 choices allowing
		// 12 ranks give 2 columns and 12 / 2 = 6 rows.
		if (maxAnswerCount > 9)
			numberColumns = 2;
		int numberRows = numChoices / numberColumns;

		String qid = question.getId();
		Integer ibi;
		Iterator<Integer> boxIt = currentPage.getCheckboxAreasIterator(qid);
		while (boxIt.hasNext()) {
			ibi = boxIt.next();
			DoubleRectangle rect = currentPage.getCheckboxArea(qid, ibi);

			RecoAnswerData answer = question.getAnswer(ibi);
			RecoDigitClass rdc = answer.getNumberRecoDigitClass();

            boolean incorrect = rdc.needsCorrection();
			if (focusId.equals("ALL") || qid.equals(focusId)) {
				if (mode == AnnotationMode.ALL_ANNOTATIONS && !isRefuse) {
					paintNumberBox(g, rect, points, rdc);

				} else if (pageCoordinates != null) {
					pageCoordinates.transformRect(rect, points);
					for (int i = 0; i < 4; i++)
						scaleTransform.transform(points[i], points[i]);
				}
			} else if (!incorrect || isRefuse) {
				if (pageCoordinates != null) {
					pageCoordinates.transformRect(rect, points);
					for (int i = 0; i < 4; i++)
						scaleTransform.transform(points[i], points[i]);
				}
			} else {
				Stroke existingStroke = g.getStroke();
				g.setStroke(new BasicStroke(3));
				paintNumberBox(g, rect, points, rdc);
				g.setStroke(existingStroke);
			}
		}

		// Painted with refusalOnly set, so only the refusal boxes are drawn here.
		paintQuestionFrame(g, points, qid, true);

		int[] bounds2 = getQuestionBounds(qid, true);
		if (qid.equals(focusId)) {
			boolean markedDefectively = currentPage.needsCorrection(currentPage.getQuestion(qid));
			if (markedDefectively)
				g.setColor(ERROR_RED_TRANSLUCENT);
			else if (currentPage.getMarkedAnswerIds(qid).isEmpty())
				g.setColor(WARNING_AMBER);
			else
				g.setColor(BLUE);
			paintBox(g, bounds2, true);
			if (mode == AnnotationMode.ALL_ANNOTATIONS && !isRefuse) {
				int inx = 0;
				// Box ids are sorted and the refusal id -99 removed. Position follows the id: rank
				// = (int)(index / columns + 0.5), column = index % columns. Example with 2
				// columns: id 7 gives rank 4, column 1, so its tag faces left; with 1 column every
				// tag faces right.
				LinkedList<Integer> boxList = new LinkedList<Integer>(question.getAnswerIds());
				boxList.remove(Integer.valueOf(-99));
				Collections.sort(boxList);
				for (Integer integer : boxList) {
					int index = integer;
					int ratingRank = (int) ((double) index / numberColumns + 0.5);
					int ratingColumn = index % numberColumns;

					RecoAnswerData answer = question.getAnswer(index);
					RecoDigitClass rdc = answer.getNumberRecoDigitClass();

					DoubleRectangle rect = answer.getCheckboxArea();

					if (pageCoordinates != null) {
						pageCoordinates.transformRect(rect, points);
						for (int i = 0; i < 4; i++)
							scaleTransform.transform(points[i], points[i]);

						boolean incorrect = rdc.needsCorrection();
						boolean selected = selectedDigit != null && selectedDigitRow != null
								&& selectedDigit == ratingColumn && selectedDigitRow == ratingRank;
						// Without a user selection the first invalid digit is highlighted; inx
						// stops later boxes from also being marked.
						if (selectedDigit == null && incorrect && inx == 0) {
							selected = true;
						}
						if (selected) {
							inx = 1;
						}
						paintNumberLabel(g, points, rdc, selected, incorrect, ratingColumn);
                        
                        // Digit-help badges at the box's top-right are limited to ids up to 9,
                        // since a badge shows one character.
                        if (dh) {
                            List<RecoUserAction> userActions = this.userActions.getUserActions();
                            if ((userActions.contains(RecoUserAction.NUM_DIGIT_CHOOSE) ||
                                    userActions.contains(RecoUserAction.WILDCARD_DIGIT_CHAR_CHOOSE)) &&
                                        index <= 9) {
                                paintMarkBadge(g, rect, Integer.toString(index), true);
                            }
                        }
					}
				}
			}

			// Widens the bounds by 110 * scalePercent / 100 (55 px at 50 %) so the icons sit
			// outside the tags; the left side is not widened when a refusal answer exists.
			bounds2[2] += (int) (110 * scalePercent / 100f);
			if (!refuseAnswer) {
				bounds2[0] -= (int) (110 * scalePercent / 100f);
			}
            paintCorrectionIcons(g, bounds2, false);
		} else {
			// For each row, the digits of its boxes are concatenated into a number: count = count
			// * 10 + digit, so digits 1 and 2 give 12. Empty and invalid digits add nothing. A row
			// with an unclassified or uncertain digit is skipped whole through the labelled
			// continue.
			if (mode == AnnotationMode.ALL_ANNOTATIONS && !isRefuse) {
				rows:
				for (int i = 0; i < numberRows; i++) {
					int count = 0;
					for (int j = 1; j <= numberColumns; j++) {
						int index = i * numberColumns + j;
						DoubleRectangle box = currentPage.getCheckboxArea(qid, index);
						RecoAnswerData answer = question.getAnswer(index);
						RecoDigitClass digitClass = answer.getNumberRecoDigitClass();
						if (pageCoordinates != null) {
							pageCoordinates.transformRect(box, points);
							for (int k = 0; k < 4; k++)
								scaleTransform.transform(points[k], points[k]);

							if (digitClass == RecoDigitClass.NOT_CLASSIFIED || digitClass.needsCorrection()) {
								// rows with unclear digits get no count label
								continue rows;
							} else if (digitClass != RecoDigitClass.INVALID && digitClass != RecoDigitClass.EMPTY) {
								count = count * 10 + Integer.parseInt(digitClass.getValue());
							}
						}
					}
					paintCountLabel(g, points, bounds2[2], count);
				}
			}
		}
	}

	/**
	 * Paints a number, date or wildcard question. The first pass outlines or just transforms each
	 * digit box and notes in broken whether an invalid digit remains without override or refusal.
	 * For the focused question it then adds the frame, icons, per-digit tags, the override message
	 * and the hint box data. Otherwise it adds a plain value label when nothing is broken.
	 */
	protected void paintNumberQuestion(Graphics2D g, Point p1, Point p2, Point p3, Point p4, Point[] pp,
									   TextStyle textStyle, String id, RecoQuestionData question) {
		String defOverride = question.getOverrideValue();
		String format = question.getNumberQuestionFormat();
		boolean wc = question.isWildcardQuestion();
		boolean dt = !wc && DateUtils2.isValidDateFormat(format);

		// The value shown depends on the format: a date string for date formats, the character
		// string for wildcards, else the numeric string.
		String actual;
		if (dt)
			actual = question.getDateStringValue();
		else if (wc)
			actual = question.getWildcardStringValue();
		else
			actual = question.getNumStringValue();

		boolean isRefuse = question.isRefuseAnswerMarked();

		Integer ibi;
		boolean broken = false;
        final boolean dh=isDigitHelpEnabled();
		for (Iterator<Integer> boxIt = currentPage.getCheckboxAreasIterator(id); boxIt.hasNext(); ) {
			ibi = boxIt.next();
			// Missing-value ids such as refusals are left to paintQuestionFrame below.
			if (MissingValueCodes.isMissingValue(ibi))
				continue;

			DoubleRectangle rect = currentPage.getCheckboxArea(id, ibi);
			if (rect != null) {
				p1.setLocation(rect.x, rect.y);
				p2.setLocation(rect.x + rect.w, rect.y);
				p3.setLocation(rect.x + rect.w, rect.y + rect.h);
				p4.setLocation(rect.x, rect.y + rect.h);
			}

			RecoDigitClass recoClass = null;
			WildcardRecoClass wildcardClass = null;
			boolean isInvalid = false;
			// Digit classes exist only for recognition data; without them no box gets a frame and
			// no digit counts as invalid.
			if (currentPage.isRecoPageData()) {
				RecoAnswerData answer = question.getAnswer(ibi);
				if (answer.isNumReco()) {
					recoClass = answer.getNumberRecoDigitClass();
					isInvalid = recoClass.needsCorrection();
				} else if (answer.isCharReco()) {
					wildcardClass = answer.getWildcardRecoCharClass();
					isInvalid = wildcardClass.needsCorrection();
				}
			}

			// The focused question (or focus "ALL") outlines its boxes in ALL_ANNOTATIONS mode
			// unless an override value exists or the answer is refused; otherwise the points are
			// only transformed so later code can use them.
			if (focusId.equals("ALL") || id.equals(focusId)) {
				if (mode == AnnotationMode.ALL_ANNOTATIONS && defOverride == null &&
						!isRefuse) {
					if (recoClass != null) {
						paintNumberBox(g, rect, pp, recoClass);
					} else if (wildcardClass != null) {
						paintWildcardBox(g, rect, pp, wildcardClass);
					}
				} else if (pageCoordinates != null) {
					pageCoordinates.transformRect(rect, pp);
					for (int i = 0; i < 4; i++)
						scaleTransform.transform(pp[i], pp[i]);
				} else if (!boxIt.hasNext()) {
					defOverride = null;
				}

				if (isInvalid && defOverride == null && !isRefuse) {
					broken = true;
				}

                if (dh) {
                    List<RecoUserAction> userActions = this.userActions.getUserActions();
                    if ((userActions.contains(RecoUserAction.NUM_DIGIT_CHOOSE) ||
                            userActions.contains(RecoUserAction.WILDCARD_DIGIT_CHAR_CHOOSE)) &&
                                ibi <= 9) {
                        paintMarkBadge(g, rect, Integer.toString(ibi), true);
                    }
                }
            } else if (!isInvalid || defOverride != null) {
				if (pageCoordinates != null) {
					pageCoordinates.transformRect(rect, pp);
					for (int i = 0; i < 4; i++)
						scaleTransform.transform(pp[i], pp[i]);
				}
			} else {
				broken = true;
				Stroke savedStroke = g.getStroke();
				g.setStroke(new BasicStroke(3));
				if (recoClass != null) {
					paintNumberBox(g, rect, pp, recoClass);
				} else if (wildcardClass != null) {
					paintWildcardBox(g, rect, pp, wildcardClass);
				}
				g.setStroke(savedStroke);
			}
		}

		// Refusal boxes are drawn through the checkbox painter with refusalOnly set.
		if (question.hasRefuseAnswer()) {
			paintQuestionFrame(g, pp, id, true);
		}

		int bounds2[] = getQuestionBounds(id, true);
		if (id.equals(focusId)) {
			if (currentPage.needsCorrection(question))
				g.setColor(ERROR_RED_TRANSLUCENT);
			else
				g.setColor(BLUE);
			paintBox(g, bounds2, true);

			// The count icon is offered unless the answer is refused.
			paintCorrectionIcons(g, bounds2, !isRefuse);

			if (mode == AnnotationMode.ALL_ANNOTATIONS && defOverride == null &&
					!isRefuse) {
				int inx = 0;
				// A TreeSet orders tags by box id regardless of the iterator's order and drops
				// missing-value ids.
				SortedSet<Integer> ordderBoxNumberList = new TreeSet<Integer>();
				Iterator<Integer> boxIt2 = currentPage.getCheckboxAreasIterator(id);
				while (boxIt2.hasNext()) {
					ibi = boxIt2.next();
					if (!MissingValueCodes.isMissingValue(ibi))
						ordderBoxNumberList.add(ibi);
				}
				for (Integer integer : ordderBoxNumberList) {
					DoubleRectangle rect = currentPage.getCheckboxArea(id, integer);

					if (pageCoordinates != null) {
						pageCoordinates.transformRect(rect, pp);
						for (int i = 0; i < 4; i++)
							scaleTransform.transform(pp[i], pp[i]);
						RecoDigitClass recoClass = null;
						WildcardRecoClass wildcardClass = null;
						boolean isInvalid = false;
						if (currentPage.isRecoPageData()) {
							RecoAnswerData answer = question.getAnswer(integer);
							if (answer.isNumReco()) {
								recoClass = answer.getNumberRecoDigitClass();
								isInvalid = recoClass.needsCorrection();
							} else if (answer.isCharReco()) {
								wildcardClass = answer.getWildcardRecoCharClass();
								isInvalid = wildcardClass.needsCorrection();
							}
						}

						boolean selected = integer.equals(selectedDigit);
						if (selectedDigit == null && isInvalid && inx == 0) {
							selected = true;
						}
						if (selected) {
							inx = 1;
						}
						paintAnswerLabel(g, pp, recoClass, wildcardClass, selected, isInvalid);
					}
				}
			}

			// Shows the override value as a framed message to the left of the question; an empty
			// override is replaced by a localized message and a null one draws nothing.
			paintMessageLabel(g, defOverride, isRefuse, bounds2[0], bounds2[1], bounds2[3] - bounds2[1], false);

			// Fills the shared TextStyle read by paintPage. Dates and wildcards show the raw value
			// in red or blue by correction state. Numbers show a zero-padded value in green when
			// RecoPanel.shouldPadDigits says so. Otherwise, without an override, they show the raw
			// value in red if a digit is broken, in translucent red if it does not match the
			// format, else in blue.
			if (format != null) {
				textStyle.bold = !isRefuse;
				textStyle.size = bounds2[0];
				textStyle.lineHeight = bounds2[3];

				if (dt || wc) {
					textStyle.fontName = actual;

					if (question.needsCorrection())
						textStyle.color = ERROR_RED_TRANSLUCENT;
					else
						textStyle.color = BLUE;

				} else {
					boolean realValue = RecoPanel.shouldPadDigits(question.needsCorrection(),
							question.hasInvalidMarkedDigitsOrChars(), format);
					if (realValue) {
						textStyle.label =
								currentPage.getRecoPageData().padDigitPartsWithZeros(
										question, format, actual, false
								);

						textStyle.color = GREEN_TRANSLUCENT;
					}

					if (textStyle.label == null && defOverride == null) {
						textStyle.fontName = actual;

						if (broken) {
							textStyle.color = RED;
						} else if (!Strings.matchesPattern(textStyle.fontName, format)) {
							textStyle.color = ERROR_RED_TRANSLUCENT;
						} else {
							textStyle.color = BLUE;
						}
					}
				}
			}

			// Questions without a format get a plain value label left of the box. It is moved left
			// by 20 px plus the count icon's width, which paintCorrectionIcons has just set in
			// ALL_ANNOTATIONS mode.
			if (!broken) {
				int w = 0;
				if (countIconBounds != null) {
					w = countIconBounds.width;
				}
				if (format == null) {
					int dummy = bounds2[3] - bounds2[1];
					paintTextLabel(g, actual, isRefuse, bounds2[0] - 5 - 15 - w,
							bounds2[1] + dummy / 2, dummy, false);
				}
			}
		} else if (!broken) {
			paintTextLabel(g, actual, isRefuse, bounds2[0] - 5, bounds2[1]
					+ (bounds2[3] - bounds2[1]) / 2, bounds2[3] - bounds2[1], false);
		}
	}

	/**
	 * Calibration uses the first answer's box, outlined in its state's colour.
	 */
	protected void paintCalibration(Graphics2D g, String qid) {
		RecoAnswerData answer = currentPage.getQuestion(qid).getAnswer(0);
		g.setColor(answer.getCheckboxState().getColor());
		paintRectangle(g, answer.getCheckboxArea());
	}

	/**
	 * Draws a selection or matrix question's checkboxes and focus frame. Number matrices and
	 * MATRIKEL questions also register a Region keyed by question id, carrying the value label
	 * that paintPage draws later; a second call for the same id only enlarges it. When a digit
	 * column is selected on the focused question, that column is outlined in sky blue.
	 */
	protected void paintMatrixQuestion(Graphics2D g, Point[] points, HashMap<String, Region> regions, String qid,
									   QuestionType qType) {
		RecoQuestionData question = currentPage.getQuestion(qid);
		boolean isRefuse = question.isRefuseAnswerMarked();
		paintQuestionFrame(g, points, qid, false);

		int bounds2[] = getQuestionBounds(qid, true);
		if (!isRefuse && (qType == QuestionType.NUM_MATRIX_QUESTION || qType == QuestionType.MATRIKEL)) {
			Region region = regions.get(qid);
			if (region == null && currentPage.isRecoPageData()) {
				String label =
						currentPage.getQuestion(qid).getNumberQuestionValue(fullNumberValues);
				boolean hasFocus = qid.equals(focusId);
				regions.put(qid, new Region(label, bounds2[0], bounds2[1], bounds2[3], hasFocus));
			} else if (region != null)
				region.expand(bounds2[0], bounds2[1], bounds2[3]);

			if (qid.equals(focusId) && selectedDigit != null &&
					(qType == QuestionType.MATRIKEL || !question.isNumQMatrixWithoutMatrix())) {
				int bounds3[] = getDigitBounds(qid, selectedDigit);
				Polygon d = new Polygon();
				d.addPoint(bounds3[0], bounds3[1]);
				d.addPoint(bounds3[2], bounds3[1]);
				d.addPoint(bounds3[2], bounds3[3]);
				d.addPoint(bounds3[0], bounds3[3]);

				Stroke savedStroke = g.getStroke();
				Color savedColor = g.getColor();
				g.setStroke(THIN_STROKE);
				g.setColor(SKY_BLUE);
				drawPolygonOffset(g, d);
				g.setStroke(savedStroke);
				g.setColor(savedColor);
			}
		}
		if (qid.equals(focusId)) {
			paintCorrectionIcons(g, bounds2, false);
		}
	}

	/**
	 * Outlines a free-text field red when it needs correction, blue when marked and amber
	 * otherwise; rFlag true lets it appear in QUESTION_FRAME mode as well.
	 */
	protected void paintTextField(Graphics2D g, Point[] points, String qid, RecoQuestionData question) {
		DoubleRectangle textFieldArea = currentPage.getTextFieldArea(qid);
		if (textFieldArea != null) {
			RecoAnswerData answerData = question.getAnswer(0);

			if (question.needsCorrection())
				g.setColor(ERROR_RED_TRANSLUCENT);
			else if (answerData.getTextFieldState() == RecoState.MARKED)
				g.setColor(BLUE);
			else
				g.setColor(WARNING_AMBER);
			paintRectangleStyled(g, textFieldArea, points, true, false, LineStyle.NORMAL);
			if (qid.equals(focusId)) {
				paintCorrectionIcons(g, getQuestionBounds(qid, true), false);
			}
		}
	}

	/**
	 * Prints a row count 145 * scalePercent / 100 right of x, one line below the lower of the
	 * first two points. Size follows the same scalePercent / 40 rule as the other fonts, so 30 pt
	 * at 40 %.
	 */
	private void paintCountLabel(Graphics2D g, Point points[], int x,
								 int count) {
		Font savedFont = g.getFont();
		Stroke savedStroke = g.getStroke();
		Color savedColor = g.getColor();

		Font MEDIUM_FONT_local;
		MEDIUM_FONT_local = MEDIUM_FONT;
		g.setFont(MEDIUM_FONT_local.deriveFont(MEDIUM_FONT_local.getSize() * scalePercent * 100f / 4000f));
		g.setColor(BLUE);
		g.setStroke(THIN_STROKE);
		int lineHeight = g.getFontMetrics().getHeight();

		int drawX = x + (int) (145 * scalePercent / 100f);
		int ordinate = Math.max(points[0].y, points[1].y);
		g.drawString(String.valueOf(count), drawX, ordinate + lineHeight);

		g.setFont(savedFont);
		g.setColor(savedColor);
		g.setStroke(savedStroke);
	}

	/**
	 * Outlines a barcode field blue with its override value as text, or red when it needs
	 * correction and has no text. For the focused barcode in ALL_ANNOTATIONS mode the value is
	 * printed right of the field on a mostly opaque white box.
	 */
	private void paintBarcodeQuestion(String qid, Graphics2D g, Point[] points) {
		DoubleRectangle textAreaRec = currentPage.getTextFieldArea(qid);
		String value = "";
		RecoQuestionData question = currentPage.getQuestion(qid);
		if (!question.needsCorrection()) {
			g.setColor(BLUE);
			value = question.getOverrideValue();
		} else
			g.setColor(ERROR_RED_TRANSLUCENT);

		paintRectangle(g, textAreaRec);

		if (focusId.equals(qid)) {
			pageCoordinates.transformRect(textAreaRec, points);
			for (Point point : points) scaleTransform.transform(point, point);
			if (!Stuff.isEmpty(value, true)) {
				g.setFont(LARGE_FONT.deriveFont(LARGE_FONT.getSize() * scalePercent * 100f / 4000f));
				int labelWidth = g.getFontMetrics().stringWidth(value);
				int lineHeight = g.getFontMetrics().getAscent();
				if (mode == AnnotationMode.ALL_ANNOTATIONS) {
					Stroke savedStroke = g.getStroke();
					Font savedFont = g.getFont();

					int drawX = points[3].x + 10;
					int drawY = (points[3].y + points[1].y) / 2 + 10;

					g.setStroke(THIN_STROKE);

					g.setColor(new Color(1f, 1f, 1f, 0.8f));
					g.fillRect(drawX + marginX - 5, drawY + marginY - lineHeight + 5, labelWidth + 10,
							lineHeight);
					g.setColor(BLUE);
					drawText(g, value, drawX, drawY);

					g.setStroke(savedStroke);
					g.setFont(savedFont);
				}
			}

			paintCorrectionIcons(g, getQuestionBounds(qid, true), false);
		}
	}

	/**
	 * Returns {question id, canvas polygon} for the first marked question whose bounds, padded by
	 * 15 px, contain the margin-free canvas point, or null. The result is null when the point lies
	 * inside the focused question or inside a label polygon from the last paint. Once a match is
	 * found, reaching the focused question's bounds returns the match. Skipped questions (via
	 * continue) do not reach these checks.
	 */
	Object[] findQuestionAt(Point haystackPosition, String fuckinFocus) {
		String tempResult = null;
		Polygon tempBounds = null;
		Point p1 = new Point(), p2 = new Point(), p3 = new Point(), p4 = new Point();
		Point[] points = {p1, p2, p3, p4};
		Polygon focusedBounds = null;

		Collection<String> questionIds = currentPage.getQuestionIds(true);
		if (questionIds != null) {
			for (String qid : questionIds) {
				int[] bounds;
				RecoQuestionData question = currentPage.getQuestion(qid);
				// A listed id without question data is treated as corrupt page data.
				if (question == null)
					throw new IllegalStateException("There is no question to this id:" + qid);

				bounds = getQuestionBounds(qid, true);
				bounds[0] -= 15;
				bounds[1] -= 15;
				bounds[2] += 15;
				bounds[3] += 15;
				boolean marked = false;
				switch (question.getType()) {
				case NUM_RECO_QUESTION:
                case WILDCARD_QUESTION:
                    if (currentPage.getMarkedAnswerIds(qid) == null) {
                        continue;
                    }
                    marked = true;
                    break;
                    
				// Free-text questions use their text field as the hit area. When
				// Initializer.isKlaus() is true they fall through and, if they have marked
				// answers, use the checkbox bounds instead.
				case FREETEXT_QUESTION:
					DoubleRectangle textFieldArea = currentPage.getTextFieldArea(qid);
					if (qid.equals(fuckinFocus))
						focusedBounds = toScreenPolygon(textFieldArea, points);
					else if (tempResult == null)
						tempBounds = toScreenPolygon(textFieldArea, points);

					LOGGER.log(Level.FINE, "Rect: " + textFieldArea);
					if (!Initializer.isKlaus())
						break;
				case MULTI_SEL_QUESTION:
				case SINGLE_SEL_QUESTION:
				case K_PRIM:
				case NUM_MATRIX_QUESTION:
				case PERSON_SELECTION_QUESTION:
				case MATRIKEL:
					if (currentPage.getMarkedAnswerIds(qid) == null)
						continue;
					marked = true;
					break;

				case RANKING_QUESTION:
					if (question.getMarkedCheckboxAnswerIds() == null)
						continue;
					marked = true;
					break;

                default:
                    break;
                }

				if (marked) {
					if (qid.equals(fuckinFocus)) {
						focusedBounds = rectPolygon(bounds[0], bounds[2], bounds[1], bounds[3]);
					} else if (tempResult == null) {
						tempBounds = rectPolygon(bounds[0], bounds[2], bounds[1], bounds[3]);
					}
				}

				if (focusedBounds != null) {
					if (focusedBounds.contains(haystackPosition))
						return null;
					
					if (tempResult != null) {
						return new Object[]{tempResult, tempBounds};
					}
				}

				for (Polygon polygon : annotationPolygons) {
					if (polygon.contains(haystackPosition)) {
						return null;
					}
				}

				if (tempResult == null && tempBounds != null
						&& tempBounds.contains(haystackPosition)) {
					tempResult = qid;
				}
			}
		}

		if (tempResult != null) {
			return new Object[]{tempResult, tempBounds};
		}
		else {
			return null;
		}
	}

	/**
	 * Corners run min-min, min-max, max-max, max-min, the same order paintBox uses.
	 */
	private static Polygon rectPolygon(int minX, int maxX, int minY, int maxY) {
		Polygon polygon = new Polygon();
		polygon.addPoint(minX, minY);
		polygon.addPoint(minX, maxY);
		polygon.addPoint(maxX, maxY);
		polygon.addPoint(maxX, minY);
		return polygon;
	}

	private void setHighlightColor(Graphics2D g) {
		if (focusId == null)
			return;

		g.setColor(new Color(0, 130, 186, 128));
	}
	
	/**
	 * Multi-selection: ids 0..10 that are normal answers need MC_TOGGLE_ANSWER, other answers need
	 * either other-toggle action, and refusals need MC_TOGGLE_REFUSAL.
	 */
	private boolean acceptsMcAction(int id, RecoQuestionData question, List<RecoUserAction> actions) {
	    if (id<=10 && question.isNormalAnswerId(id)) {
            return actions.contains(RecoUserAction.MC_TOGGLE_ANSWER);
	    }
	    else if (question.isOtherAnswerId(id)) {
            return actions.contains(RecoUserAction.MC_TOGGLE_OTHER) || actions.contains(RecoUserAction.MC_TOGGLE_OTHER_SECOND);
        }
	    else if (question.isRefuseAnswerId(id)) {
            return actions.contains(RecoUserAction.MC_TOGGLE_REFUSAL);
	    }
	    else
	        return false;
	}

	/**
	 * Checks are ordered so the secondary refusal is tested before the plain refusal. For number
	 * questions without a matrix, ids below the minimum bound plus 10 accept either choose action;
	 * otherwise normal ids up to 10 need SC_CHOOSE_ANSWER. First and second other answers have
	 * their own actions.
	 */
	private boolean acceptsScAction(int id, RecoQuestionData question, List<RecoUserAction> actions) {
		if (question.isSecondaryRefuseAnswerId(id))
			return actions.contains(RecoUserAction.SC_CHOOSE_REFUSAL_SECOND);
		if (question.isRefuseAnswerId(id))
			return actions.contains(RecoUserAction.SC_CHOOSE_REFUSAL);
		if(question.isNumQMatrixWithoutMatrix()) {
			if (id < question.getNumberQuestionMinBound() + 10)
				return actions.contains(RecoUserAction.SC_CHOOSE_ANSWER)
						|| actions.contains(RecoUserAction.SC_CHOOSE_ANSWER_STARTING_WITH_0);
		} else if(id <= 10 && question.isNormalAnswerId(id))
			return actions.contains(RecoUserAction.SC_CHOOSE_ANSWER);
		if (question.isFirstOtherAnswerId(id))
			return actions.contains(RecoUserAction.SC_CHOOSE_OTHER);
		if (question.isSecondOtherAnswerId(id))
			return actions.contains(RecoUserAction.SC_CHOOSE_OTHER_SECOND);
		return false;
	}

	/**
	 * Scaled questions accept ids 0..9 as answers and -99 as refusal.
	 */
	private boolean acceptsSimpleAction(int id, List<RecoUserAction> actions) {
		if ((id >= 0) && (id <= 9))
			return actions.contains(RecoUserAction.SC_CHOOSE_ANSWER);
		else if (id == -99)
			return actions.contains(RecoUserAction.SC_CHOOSE_REFUSAL);
		else
			return false;
	}

	/**
	 * With a sheet id, the ten ids of that sheet qualify: sheet 2 covers ids 10..19. Without one,
	 * MATRIX_DIGIT_CHOOSE qualifies only the leftmost box of the id's group of ten. Example: id 23
	 * belongs to group 2 and is accepted only if its x equals the smallest x among ids 20–29.
	 */
	private boolean acceptsMatrixAction(int id, RecoQuestionData question, List<RecoUserAction> actions) {
		if (question.isSecondaryRefuseAnswerId(id))
			return actions.contains(RecoUserAction.NUM_REFUSAL_TOGGLE_SECOND);
		if (question.isRefuseAnswerId(id))
			return actions.contains(RecoUserAction.NUM_REFUSAL_TOGGLE);
		Integer sheetId = this.userActions.getSheetId();
		if ((sheetId != null) && actions.contains(RecoUserAction.MATRIX_DIGIT_SET)
				&& (id >= 10 * (sheetId - 1) && id < 10 * (sheetId))) {
			return true;
		} else if ((sheetId == null) && actions.contains(RecoUserAction.MATRIX_DIGIT_CHOOSE)) {
			double minX = 0;
			int digitId = id / 10;
			Iterator<Integer> itr = new ArrayList<Integer>((question.getAnswerIds())).iterator();
			while (itr.hasNext()) {
				int key = itr.next();
				int nextDigitId = key / 10;
				if (key >= 0 && nextDigitId == digitId) {
					DoubleRectangle rect = question.getAnswer(key).getCheckboxArea();
					double curX = rect.getX();
					if (minX == 0) {
						minX = curX;
					} else {
						minX = Math.min(minX, curX);
					}
				}
			}

			return (question.getAnswer(id).getCheckboxArea().getX() == minX);
		}
		return false;
	}

    /**
     * Digit help is off when the config key is true. Otherwise it needs an annotating mode and a
     * complete set of recorded user actions.
     */
    private boolean isDigitHelpEnabled() {
        if (Config.getBoolean("as.show.digit.help")) {
            return false;
        }
        return mode!= AnnotationMode.NO_ANNOTATIONS && userActions!=null && userActions.isComplete();
    }
	
	/**
	 * Draws a question's checkboxes. Focused boxes that are neither marked nor undecided come
	 * first, then marked (bold) and undecided boxes in a second pass so they lie on top. Unfocused
	 * questions show only marked boxes or boxes changed from recognition, with a 3 px stroke.
	 * Other boxes are just transformed, so the points end holding the last box. refusalOnly limits
	 * the work to missing-value ids and skips the focus frame.
	 */
	private void paintQuestionFrame(Graphics2D g, Point[] points, @NonNls String qid, boolean refusalOnly) {
		if (!refusalOnly && qid.equals(focusId)) {
			boolean markedDefectively = currentPage.needsCorrection(currentPage.getQuestion(qid));
			if (markedDefectively)
				g.setColor(ERROR_RED_TRANSLUCENT);
			else if (currentPage.getMarkedAnswerIds(qid).isEmpty())
				g.setColor(WARNING_AMBER);
			else
				g.setColor(BLUE);
			paintBox(g, getQuestionBounds(qid, true), true);
		}
        
        Font dhFont=null;
        final boolean dh=isDigitHelpEnabled();
        List<RecoUserAction> userActions = null;
        if (dh) {
            userActions=this.userActions.getUserActions();
        }
        if (dhFont==null) {
            // Badge font size is 10 * scalePercent / 40, e.g. 25 pt at 100 %.
            dhFont = new Font("SansSerif",Font.BOLD,10).deriveFont(10 * scalePercent * 100f / 4000f);
        }
		Integer ibi;
		RecoQuestionData question = currentPage.getQuestion(qid);
		// Passed to paintCheckbox as markMatrikel, which keeps these boxes from the split "broken"
		// style.
		boolean isMatrixQuestion = question != null && Initializer.isKlaus() &&
				(question.getType() == QuestionType.MATRIKEL ||
						RecoQuestionData.isFreetextQuestionWithPointFields(question));

		List<Integer> deferredIds = new ArrayList<Integer>();
		Iterator<Integer> boxIt = currentPage.getCheckboxAreasIterator(qid);
		while (boxIt.hasNext()) {
			ibi = boxIt.next();
			if (refusalOnly && !MissingValueCodes.isMissingValue(ibi)) {
				continue;
			}

			DoubleRectangle rect = currentPage.getCheckboxArea(qid, ibi);
			RecoState state = currentPage.getCheckboxState(qid, ibi);
			RecoState recognizedState = currentPage.getRecognizedCheckboxState(qid, ibi);

			if (focusId.equals("ALL") || qid.equals(focusId)) {
				if (state != RecoState.MARKED && state != RecoState.UNDECIDED) {
					paintCheckbox(state, g, rect, points, LineStyle.NORMAL, stateColors(state, recognizedState), isMatrixQuestion);

					paintCheckboxMarks(g, qid, refusalOnly, dhFont, dh, userActions, ibi, rect);
				}
				else {
					// marked and undecided boxes are painted last so they stay on top
					deferredIds.add(ibi);
				}
			} else if (state == RecoState.MARKED || differsFromRecognized(state, recognizedState)) {
				Stroke savedStroke = g.getStroke();
				g.setStroke(new BasicStroke(3));
				paintCheckbox(state, g, rect, points, LineStyle.NORMAL, stateColors(state, recognizedState), true);
				g.setStroke(savedStroke);
			} else if (pageCoordinates != null) {
				pageCoordinates.transformRect(rect, points);
				for (int i = 0; i < 4; i++)
					scaleTransform.transform(points[i], points[i]);
			}
		}

		if (!deferredIds.isEmpty()) {
			for (Iterator<Integer> boxIt2 = currentPage.getCheckboxAreasIterator(qid); boxIt2.hasNext(); ) {
				ibi = boxIt2.next();

				if (!deferredIds.contains(ibi)) {
					continue;
				}

				DoubleRectangle rect = currentPage.getCheckboxArea(qid, ibi);
				RecoState state = currentPage.getCheckboxState(qid, ibi);
				RecoState recognizedState = currentPage.getRecognizedCheckboxState(qid, ibi);

				if (focusId.equals("ALL") || qid.equals(focusId)) {
					LineStyle lineStyle = state == RecoState.MARKED ? LineStyle.BOLD : LineStyle.NORMAL;

					paintCheckbox(state, g, rect, points, lineStyle, stateColors(state, recognizedState), isMatrixQuestion);

					paintCheckboxMarks(g, qid, refusalOnly, dhFont, dh, userActions, ibi, rect);
				}
			}
		}
	}

	/**
	 * Index 0 is the outline colour for the current state. Index 1 is a faint fill used only when
	 * the recognized state differs from it, and stays null otherwise and for UNDECIDED.
	 */
	private Color[] stateColors(RecoState state, RecoState recognizedState) {
		Color[] colors = new Color[2];
		colors[1] = null;

		switch (state) {
			case MARKED:
				colors[0] = BLUE;
				if(recognizedState != null && differsFromRecognized(recognizedState, state))
					colors[1] = BLUE_FAINT;
				break;
			case CORRECTED:
				colors[0] = BROWN;
				if(recognizedState != null && differsFromRecognized(recognizedState, state))
					colors[1] = BROWN_FAINT;
				break;
			case EMPTY:
				colors[0] = WARNING_AMBER;
				if(recognizedState != null && differsFromRecognized(recognizedState, state))
					colors[1] = WARNING_AMBER_FAINT;
				break;
			case UNDECIDED:
				colors[0] = RED;
				break;
			default:
				colors[0] = Color.BLACK;
				break;
		}

		return colors;
	}

	/**
	 * EMPTY and CORRECTED count as the same, so switching between them does not highlight a box.
	 */
	private boolean differsFromRecognized(RecoState state, RecoState recognizedState) {
		if(state == recognizedState)
			return false;

		if(state == RecoState.EMPTY && recognizedState == RecoState.CORRECTED)
			return false;

		if(state == RecoState.CORRECTED && recognizedState == RecoState.EMPTY)
			return false;

		return true;
	}

	/**
	 * Draws the digit-help badge for one box when the question type accepts a recorded action for
	 * that id, then the optional calc area and gray rating text. The badge shows "0", "v" or "V"
	 * for refusals, "s"/"S" for other answers, a sheet or column number for matrices, and
	 * otherwise a key derived from the id.
	 */
	private void paintCheckboxMarks(Graphics2D g, String qid, boolean refusalOnly, Font dhFont, boolean dh,
									List<RecoUserAction> userActions, Integer ibi, DoubleRectangle rect) {
		if (dh && pageCoordinates != null) {
			RecoQuestionData question = currentPage.getQuestion(qid);
			boolean accepted = question.isScaledQuestion() && acceptsSimpleAction(ibi, userActions)
					|| (question.isSingleSelectionMcQuestion() || question.isNumQMatrixWithoutMatrix())
							&& acceptsScAction(ibi, question, userActions)
					|| question.isMultiSelectionMcQuestion() && acceptsMcAction(ibi, question, userActions)
					|| question.isMatrixQuestion() && acceptsMatrixAction(ibi, question, userActions)
					|| question.isFreetextQuestion() && userActions.contains(RecoUserAction.KLAUS_PUNKTE)
					|| refusalOnly && userActions.contains(RecoUserAction.NUM_REFUSAL_TOGGLE)
					|| refusalOnly && userActions.contains(RecoUserAction.NUM_REFUSAL_TOGGLE_SECOND);

			if (accepted) {
				String digitString = null;
				if (refusalOnly && ibi == -99) {
					if (userActions.contains(RecoUserAction.NUM_REFUSAL_TOGGLE))
						digitString = "0";
                } else if (refusalOnly && ibi==-98) {
                    if (userActions.contains(RecoUserAction.NUM_REFUSAL_TOGGLE_SECOND))
                        digitString = "v";
                } else if (ibi == -99) {
                    if (userActions.contains(RecoUserAction.NUM_REFUSAL_TOGGLE))
                        digitString = "0";
                    else
                        digitString = "v";
                } else if (ibi == -98) {
                    if (userActions.contains(RecoUserAction.NUM_REFUSAL_TOGGLE_SECOND))
                        digitString = "v";
                    else
                        digitString = "V";
				} else if (question.hasOtherAnswer() && question.isFirstOtherAnswerId(ibi)) {
					digitString = "s";
				} else if (question.hasOtherAnswer() && question.isSecondOtherAnswerId(ibi)) {
					digitString = "S";
				} else if (question.isMatrixQuestion() && !question.isNumQMatrixWithoutMatrix()) {
                    if (userActions.contains(RecoUserAction.MATRIX_DIGIT_SET)) {
                        int sheet = ibi % 10;
                        digitString = Integer.toString(sheet);
                    } else {
                        int digitColumn = ibi / 10;
                        digitString = Integer.toString(digitColumn + 1);
                    }
                } else {
                    // Example: a number question without matrix and minimum bound 1 maps id 5 to 5
                    // - 1 + 1 = 5; with bound 0 it gives 6 and then 5 after the decrement. A
                    // scaled question with id 3 gives 4, or 3 when the start-with-0 config is set.
                    // Free-text ids of 10 or more use their position among the sorted ids. Keys of
                    // 10 or more get no badge.
                    int digitKey = ibi;

                    if (question.isNumQMatrixWithoutMatrix()) {
                        digitKey = digitKey - question.getNumberQuestionMinBound() + 1;
					} else if (question.isScaledQuestion()) {
						digitKey++;
                    }

					if (!question.isFreetextQuestion() &&
							((question.isNumQMatrixWithoutMatrix() &&
                                question.getNumberQuestionMinBound() == 0) ||
                                Config.getBoolean("reco.mc.start.with.0"))) {
						digitKey--;
                    } else if (question.isFreetextQuestion() && ibi >= 10) {
						List<Integer> sortedAllIds = new ArrayList<Integer>(question.getAnswerIds());
						Collections.sort(sortedAllIds);
						digitKey = sortedAllIds.indexOf(ibi);
                    } else {
                        digitKey = digitKey % 10;
                    }

                    if (digitKey < 10)
                        digitString = Integer.toString(digitKey);
                }

				if (digitString != null)
					paintMarkBadge(g, rect, digitString, false);
            }
        }

        // The calc area is an integer rectangle in image pixels; paintPoints transforms it in
        // place before drawing.
        Rectangle calcRect = currentPage.getCheckboxCalcArea(qid, ibi);
        if (calcRect != null) {
            if (showCheckboxCalc) {
                Point[] points = {
                        new Point(calcRect.x, calcRect.y),
                        new Point(calcRect.x + calcRect.width, calcRect.y),
                        new Point(calcRect.x + calcRect.width, calcRect.y + calcRect.height),
                        new Point(calcRect.x, calcRect.y + calcRect.height)};
                Color changeColor = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                paintPoints(g, points, false, false);
                g.setColor(changeColor);
            }
            if (showGrayRating) {
                if (qid.equals(focusId)) {

                    Font savedFont = g.getFont();
                    g.setFont(UiConstants.SMALL_FONT);
                    Color changeColor = g.getColor();
                    g.setColor(LIGHT_GRAY);
                    double rating = currentPage.getGrayRating(qid, ibi);
                    double innerWhite = currentPage.getInnerWhiteValue(qid, ibi);

                    // Prints gray rating, inner white value and question id, centred over the box
                    // and lifted by the font height plus 2 px; the background width is measured
                    // with the badge font.
                    String text = decimalFormat.format(rating) + ";" + decimalFormat.format(innerWhite) + ";" + qid;
                    int width = (int) dhFont.getStringBounds(text,
                            g.getFontRenderContext()).getWidth();
                    int height = dhFont.getSize();

                    Point point = new Point(calcRect.x, calcRect.y);
                    scaleTransform.transform(point, point);
                    point.x -= (width - calcRect.width) / 2;
                    point.y -= (height + 2);
                    fillRectOffset(g, point.x, point.y, width + 2, height + 2);

                    g.setColor(Color.BLACK);
                    drawText(g, text, point.x + 1, point.y + height - 2);

                    g.setColor(changeColor);
                    g.setFont(savedFont);
                }
            }
        }
    }

    /**
     * Draws a green badge of 20 × 28 px at 100 % scale, scaled with scalePercent. It sits just
     * inside the top-right via points[3] when topRight is set. Otherwise it sits left of
     * points[3], vertically centred between points[3] and points[1].
     */
    private void paintMarkBadge(Graphics2D g, DoubleRectangle rect, @NotNull String numberRecognized, boolean topRight) {
        Color savedColor = g.getColor();
        Font savedFont = g.getFont();

        float size = PLAIN_FONT.getSize() * scalePercent * 100f / 4000f;
        Font scaledFont = PLAIN_FONT.deriveFont(size);

        int width = Math.round (20 * scalePercent / 100f);
        int height = Math.round (28 * scalePercent / 100f);
        Point[] points = {new Point(), new Point(), new Point(), new Point()};

        g.setFont(scaledFont);

        pageCoordinates.transformRect(rect, points);
        for (int i = 0; i < 4; i++)
            scaleTransform.transform(points[i], points[i]);

        int originX;
        int originY;

        if (topRight) {
            originX = points[3].x + 1;
            originY = points[3].y + 1;
        } else {
            originX = points[3].x - width - 2;
            originY = (points[3].y + points[1].y - height) / 2;
        }

        Polygon f = new Polygon();
        f.addPoint(originX, originY);
        f.addPoint(originX + width, originY);
        f.addPoint(originX + width, originY + height);
        f.addPoint(originX, originY + height);
        g.setColor(GREEN_LIGHT);
        fillPolygonOffset(g, f);
        g.setColor(GREEN);
        paintPolygonStyled(g, f, LineStyle.NORMAL);

        g.setColor(DARK_GREEN);
        int numberLabelWidth = g.getFontMetrics().stringWidth(numberRecognized);
        drawText(g, numberRecognized, originX + 1 + (width - numberLabelWidth) / 2, originY + height -
                Math.round((size - height) / 2f));

        g.setColor(savedColor);
        g.setFont(savedFont);
    }

    /**
     * Draws the value box only in ALL_ANNOTATIONS mode, with text present and the small flag true.
     * The font shrinks 1 pt at a time until the text fits between posX and 30 px short of the
     * canvas's right edge, but not below the scaled small font. When freeSpace is set and
     * NUM_NUMBER_ACCEPT was recorded, a small accept hint is printed above the value.
     */
    private void paintHintBox(Graphics2D g, Color colour, String text, boolean small, int posX, int posY,
                              boolean freeSpace) {
        if (!(mode != AnnotationMode.ALL_ANNOTATIONS || text == null || !small)) {
            boolean acceptmode = userActions != null && userActions.getUserActions().contains(RecoUserAction.NUM_NUMBER_ACCEPT);

            Font font = LARGE_FONT.deriveFont(LARGE_FONT.getSize() * scalePercent * 100f / 4000f);
            Font smallFont = SMALL_FONT.deriveFont(SMALL_FONT.getSize() * scalePercent * 100f / 4000f);
            int fontHeight;
            int msgBoxWidth = 0;
            int msgBoxAdditionalHeight = 0;

            String marktxt = null;
            if (freeSpace && acceptmode) {
                marktxt=" "+Messages.getString("reco.in.keyboard.behavior.number.accept");
                g.setFont(smallFont);
                msgBoxWidth = g.getFontMetrics().stringWidth(marktxt);
                msgBoxAdditionalHeight=g.getFontMetrics().getAscent();
            }
            int maxwidth = scrollPane.getViewport().getComponent(0).getWidth() - posX - marginX - 30;
            int w;
            do {
                g.setFont(font);
                w = g.getFontMetrics().stringWidth(text);

                // If even the smallest size does not fit, the loop stops with that size and the
                // text may overrun.
                if (w > maxwidth) {
                    float f = font.getSize() -1;
                    if (f < smallFont.getSize()) {
                        break;
                    } else {
                        font = font.deriveFont(f);
                    }
                }
            } while (w > maxwidth);
            fontHeight = msgBoxAdditionalHeight + (g.getFontMetrics().getAscent() + g.getFontMetrics().getDescent());
            msgBoxWidth=Math.max(msgBoxWidth,w)+10;
            posX += marginX;
            posY += (marginY + 5);

            Stroke savedStroke = g.getStroke();
            Polygon f = new Polygon();
            f.addPoint(posX, posY);
            f.addPoint(posX + msgBoxWidth, posY);
            f.addPoint(posX + msgBoxWidth, posY + fontHeight);
            f.addPoint(posX, posY + fontHeight);

            g.setColor(Color.WHITE);
            g.fill(f);
            g.setStroke(THIN_STROKE);
            g.setColor(colour);
            g.draw(f);

            if (freeSpace && acceptmode) {
                g.setFont(smallFont);
                posY += g.getFontMetrics().getAscent();
                g.setColor(Color.BLACK);
                g.drawString(marktxt, posX, posY);
            }

            g.setFont(font);
            posY += g.getFontMetrics().getAscent();
            g.setColor(colour);
            g.drawString(text, posX, posY);
            g.setStroke(savedStroke);
        }
    }

	/**
	 * Draws a label only in ALL_ANNOTATIONS mode, without gray rating, for non-blank text that is
	 * not flagged small. maxx caps the font: ratio = min(1, maxx / (0.75 * scalePercent)).
	 * Example: scale 40, maxx 24, base 30 pt: ratio 0.8, size 24 pt. Unless assumeRight is set,
	 * the box sits left of minx with a 10 px gap. Framed labels get a pointer to the count icon
	 * and are stored in annotationPolygons.
	 */
	private void paintLabel(Graphics2D g, Font defaultFont, Color colour, String text,
							boolean small, int minx, int miny, int maxx, boolean centered, int boxWidth,
							boolean assumeRight, boolean frame, boolean extendToEyeIcon) {
		if (!small && !showGrayRating && mode == AnnotationMode.ALL_ANNOTATIONS
				&& text != null && !Stuff.isEmpty(text, true)) {
			float defaultRatioToMin = Math.min(1f, maxx / (30f * scalePercent * 100f / 4000f));
			Font f = defaultFont.deriveFont(defaultFont.getSize() * defaultRatioToMin * scalePercent * 100f / 4000f);

			if(extendToEyeIcon && eyeIconBounds != null) {
				minx = Math.min(minx, eyeIconBounds.x);
			}

			minx += marginX;
			miny += marginY;

			g.setFont(f);
			int tempH = (g.getFontMetrics().getAscent() + g.getFontMetrics().getDescent());
			int w;
			if (boxWidth == -1) {
				w = g.getFontMetrics().stringWidth(text);
				boxWidth = w + 10;
			} else
				w = -1;

			if (!assumeRight)
				minx -= boxWidth + 10;

			if (!centered)
				miny -= (tempH + 5);
			else
				miny -= ((tempH + 10) / 2);

			Polygon f1 = new Polygon();
			f1.addPoint(minx, miny);
			f1.addPoint(minx + boxWidth, miny);
			f1.addPoint(minx + boxWidth, miny + tempH);
			if (frame && countIconBounds != null) {
				f1.addPoint(minx + 25, miny + tempH);
				f1.addPoint(countIconBounds.x + countIconBounds.width - 5 + marginX, countIconBounds.y + 5 + marginY);
				f1.addPoint(minx + 10, miny + tempH);
			}
			f1.addPoint(minx, miny + tempH);

			g.setColor(Color.WHITE);
			g.fill(f1);

			// The stored copy has the margins removed so it matches the margin-free coordinates
			// findQuestionAt tests.
			if (frame) {
				Polygon f2 = new Polygon();
				for (int i = 0; i < f1.npoints; i++) {
					f2.addPoint(f1.xpoints[i] - marginX, f1.ypoints[i] - marginY);
				}
				annotationPolygons.add(f2);
			}

			Stroke savedStroke = g.getStroke();
			if (frame) {
				g.setStroke(THIN_STROKE);
				g.setColor(BLUE);
				g.draw(f1);
			}
			miny += g.getFontMetrics().getAscent();
			g.setColor(colour);

			// Auto-sized boxes centre the text inside their 10 px of padding.
			if (w != -1)
			{
				minx += (boxWidth - w) / 2;
			}
			g.drawString(text, minx, miny);
			g.setStroke(savedStroke);
		}
	}

	/**
	 * Unframed, vertically centred blue label. Its last argument goes to paintLabel's
	 * extendToEyeIcon, while paintLabel's assumeRight is Initializer.isKlaus().
	 */
	private void paintTextLabel(Graphics2D g, String text, boolean small, int minx, int miny, int maxx,
								boolean assumeRight) {
		paintLabel(g, MEDIUM_FONT, BLUE, text, small, minx, miny, maxx, true, -1, Initializer.isKlaus(), false, assumeRight);
	}

	/**
	 * Framed black message drawn to the right of minx; an empty string becomes a localized text,
	 * while null stays null and draws nothing.
	 */
	private void paintMessageLabel(Graphics2D g, String text, boolean small, int minx, int miny, int maxx,
								   boolean extendToEyeIcon) {
		if (text != null && text.isEmpty()) {
			text = Messages.getString("reco.in.nullorinvalidentry");
		}
		paintLabel(g, LARGE_FONT, Color.BLACK, text, small, minx, miny, maxx, false, -1, true, true, extendToEyeIcon);
	}

	/**
	 * Icons are placed at the vertical middle of the bounds: arrows right of maxX, the eye left of
	 * minX and the count icon further left. Skipped on headless systems, where the icon bounds
	 * keep their last values.
	 */
	private void paintCorrectionIcons(Graphics2D g, int bounds[], boolean withCountIcon) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}

		int y = bounds[1] + (bounds[3] - bounds[1]) / 2;
		paintArrowButtons(g, bounds[2] + 15, y);
		paintEyeIcon(g, bounds[0] - 15, y);
		if (withCountIcon) {
			paintCountIcon(g, bounds[0] - 15, y);
		}
	}

	/**
	 * The eye icon's bounds are recorded in every mode, so it stays clickable even where its frame
	 * is not drawn.
	 */
	private void paintEyeIcon(Graphics2D g, int x, int y) {
		int iconx = x - 34 - 10;
		int icony = y - 10;

		eyeIconBounds = new Rectangle(iconx, icony, 34, 20);

		if (mode == AnnotationMode.ALL_ANNOTATIONS) {
			g.setColor(WHITE_TRANSLUCENT);
			fillRectangleOffset(g, eyeIconBounds);
			g.setColor(BLUE_ACCENT);
			drawRectOffset(g, eyeIconBounds);
		}
		drawIcon(g, EYE_ICON, iconx, icony);
	}

	/**
	 * Placed 15 px left of x and about 30 px lower than the eye; its bounds are set only in
	 * ALL_ANNOTATIONS mode, where it is drawn.
	 */
	private void paintCountIcon(Graphics2D g, int x, int y) {

		int width = COUNT_ICON.getWidth(null);
		int height = COUNT_ICON.getHeight(null);
		int iconx = x - width - 15;
		int icony = y + 20 - height / 2;

		icony += 10;
		if (mode == AnnotationMode.ALL_ANNOTATIONS) {
			countIconBounds = new Rectangle(iconx - 5, icony - 5, width + 10, height + 10);
			g.setColor(WHITE_TRANSLUCENT);
			fillRectangleOffset(g, countIconBounds);

			g.setColor(BLUE_ACCENT);
			drawRectOffset(g, countIconBounds);

			drawIcon(g, COUNT_ICON, iconx, icony);
		}
	}

	/**
	 * Draws up, down and right buttons as 20 px squares on an L-shaped translucent backdrop, only
	 * in ALL_ANNOTATIONS mode for a single focused item with gray rating off. Each button is blue
	 * and clickable when its control state allows it, otherwise grey with null bounds so clicks
	 * miss it.
	 */
	private void paintArrowButtons(Graphics2D g, int x, int y) {
		if (mode != AnnotationMode.ALL_ANNOTATIONS || navigationControls == null ||
				focusId.equals("NONE") || focusId.equals("ALL") || focusId.equals("ALL_SEL") ||
				showGrayRating) {
			return;
		}
		x += 10;
		y -= 21;

		g.setColor(WHITE_TRANSLUCENT);

		Polygon background = new Polygon();
		background.addPoint(x - 5, y - 5);
		background.addPoint(x + 25, y - 5);
		background.addPoint(x + 25, y + 20);
		background.addPoint(x + 50, y + 20);
		background.addPoint(x + 50, y + 50);
		background.addPoint(x - 5, y + 50);
		fillPolygonOffset(g, background);

		Rectangle bounds = new Rectangle(x, y, 20, 20);
		if (navigationControls.isOn()) {
			g.setColor(BLUE_ACCENT);
			upButtonBounds = new Rectangle(bounds);
		} else {
            g.setColor(Color.GRAY);
            upButtonBounds = null;
        }
		drawIcon(g, UP_ARROW_ICON, x + 10 - ARROW_HALF_WIDTH,
				y + 10 - ARROW_HALF_HEIGHT);
		drawRectOffset(g, bounds);

		bounds.setBounds(x, y + 25, 20, 20);
		if (navigationControls.isLocked()) {
			g.setColor(BLUE_ACCENT);
			downButtonBounds = new Rectangle(bounds);
		} else {
            g.setColor(Color.GRAY);
            downButtonBounds = null;
        }
		drawIcon(g, DOWN_ARROW_ICON, x + 10 - ARROW_HALF_WIDTH,
				y + 35 - ARROW_HALF_HEIGHT);
		drawRectOffset(g, bounds);

		bounds.setBounds(x + 25, y + 25, 20, 20);
		if (navigationControls.isVisible()) {
			g.setColor(BLUE_ACCENT);
			rightButtonBounds = new Rectangle(bounds);
		} else {
            g.setColor(Color.GRAY);
            rightButtonBounds = null;
        }
		drawIcon(g, RIGHT_ARROW_ICON, x + 35 - ARROW_HALF_WIDTH,
				y + 35 - ARROW_HALF_HEIGHT);
		drawRectOffset(g, bounds);
	}

	private void drawIcon(Graphics2D g, Image icon, int x, int y) {
		g.drawImage(icon, x + marginX, y + marginY, null);
	}

	/**
	 * The point is transformed in place; the circle has a 5 px radius.
	 */
	private void drawCircleMarker(Graphics2D g, Point p1) {
		scaleTransform.transform(p1, p1);
		int side = 5;
		g.drawOval(p1.x - side + marginX, p1.y - side + marginY, side * 2, side * 2);

	}

	/**
	 * Draws a circle with a cross and a filled three-quarter arc. Size grows with scale: side = 2
	 * + scalePercent / 4, so 40 % gives 12 and a 48 px circle. Java arcs start at 3 o'clock and
	 * run counter-clockwise, so the open quarter points into the page: bottom-right for TL,
	 * bottom-left for TR, top-right for BL, top-left for BR.
	 */
	private void drawCornerMarker(Graphics2D g, Point p1, String pos) {
		scaleTransform.transform(p1, p1);
		int side = 2 + (int) (scalePercent * 25 / 100d);
		g.drawOval(p1.x - side * 2 + marginX, p1.y - side * 2 + marginY, side * 4, side * 4);
		g.drawLine(p1.x + marginX, p1.y - side * 3 + marginY, p1.x + marginX, p1.y + side * 3 + marginY);
		g.drawLine(p1.x - side * 3 + marginX, p1.y + marginY, p1.x + side * 3 + marginX, p1.y + marginY);

		int width = 0;
		int arcStart;
		if (pos.equals("TL")) {
			arcStart = 0;
			width = 1;
		} else if (pos.equals("TR"))
			arcStart = 270;
		else if (pos.equals("BL"))
			arcStart = 90;
		else
			arcStart = 180;

		g.fillArc(p1.x - side * 2 + marginX, p1.y - side * 2 + marginY, side * 4 + width, side * 4
				+ width, arcStart, 270);
	}

	/**
	 * Shifts by the margin only while drawing, so the polygon the caller keeps stays margin-free.
	 */
	private void fillPolygonOffset(Graphics2D g, Polygon polygon) {
		polygon.translate(marginX, marginY);
		g.fillPolygon(polygon);
		polygon.translate(-marginX, -marginY);
	}

	private void drawPolygonOffset(Graphics2D g, Polygon polygon) {
		polygon.translate(marginX, marginY);
		g.draw(polygon);
		polygon.translate(-marginX, -marginY);
	}

	private void drawRectOffset(Graphics2D g, Rectangle rect) {
		rect.translate(marginX, marginY);
		g.draw(rect);
		rect.translate(-marginX, -marginY);
	}

	/**
	 * The point is transformed in place and a 10 px square is centred on it.
	 */
	public void drawPointMarker(Graphics2D g, Point p1) {
		scaleTransform.transform(p1, p1);

		int side = 10;
		fillRectOffset(g, p1.x - side / 2, p1.y - side / 2, side, side);
	}

	private void fillRectOffset(Graphics2D g, int x, int y, int width, int height) {
		g.fillRect(x + marginX, y + marginY, width, height);
	}

	private void fillRectangleOffset(Graphics2D g, Rectangle countIconBounds) {
		countIconBounds.translate(marginX, marginY);
		g.fill(countIconBounds);
		countIconBounds.translate(-marginX, -marginY);
	}

	/**
	 * Fills the faint second colour first when present, then outlines in the state colour.
	 */
	private void paintCheckbox(RecoState state, Graphics2D g, DoubleRectangle rect, Point[] points, LineStyle lineStyle,
							   Color[] colors, boolean markMatrikel) {
		if(colors[1] != null) {
			g.setColor(colors[1]);
			paintRectanglePoints(g, rect, points);
		}

		g.setColor(colors[0]);

		// Undecided boxes use the split style unless they belong to a matrix or editing is
		// allowed.
		boolean broken = !markMatrikel && state == RecoState.UNDECIDED && !allowsEditing();
		paintRectangleStyled(g, rect, points, false, broken, lineStyle);
	}

	/**
	 * Subclasses override this to enable editing extras such as the id line in paintPage.
	 */
	protected boolean allowsEditing() {
		return false;
	}

	/**
	 * Red for digits needing correction, black for unclassified ones, blue otherwise.
	 */
	private void paintNumberBox(Graphics2D g, DoubleRectangle rect, Point[] points, RecoDigitClass recoClass) {
		if (recoClass.needsCorrection())
			g.setColor(RED);
		else if (recoClass == RecoDigitClass.NOT_CLASSIFIED)
			g.setColor(AnnotatedPageView.BLACK);
		else
			g.setColor(BLUE);

		paintRectangleStyled(g, rect, points, false, false, LineStyle.NORMAL);
	}

	private void paintWildcardBox(Graphics2D g, DoubleRectangle rect, Point[] points,
								  WildcardRecoClass recoClass) {
		if (recoClass.needsCorrection())
			g.setColor(RED);
		else if (recoClass == WildcardRecoClass.NOT_CLASSIFIED)
			g.setColor(AnnotatedPageView.BLACK);
		else
			g.setColor(BLUE);

		paintRectangleStyled(g, rect, points, false, false, LineStyle.NORMAL);
	}

	/**
	 * Four decimals for the gray-rating debug text.
	 */
	private transient DecimalFormat decimalFormat = new DecimalFormat("0.0000");

	public static int minYOf(Point p1, Point p2, Point p3, Point p4) {
		return Math.min(Math.min(p1.y, p2.y), Math.min(p3.y, p4.y));
	}

	public static int maxYOf(Point p1, Point p2, Point p3, Point p4) {
		return Math.max(Math.max(p1.y, p2.y), Math.max(p3.y, p4.y));
	}

	public static int maxXOf(Point p1, Point p2, Point p3, Point p4) {
		return Math.max(Math.max(p1.x, p2.x), Math.max(p3.x, p4.x));
	}

	public static int minXOf(Point p1, Point p2, Point p3, Point p4) {
		return Math.min(Math.min(p1.x, p2.x), Math.min(p3.x, p4.x));
	}

	/**
	 * Sets the focus, treating null as "NONE", and scrolls to it. Corner, ID and barcode ids
	 * scroll to fixed page positions: 32767 stands for "as far as possible" and scrollTo clamps
	 * it, while factorX 0.1 or 0.9 keeps the view near the left or right. Question ids centre the
	 * question plus space for its icons. "ALL", "ALL_SEL" and "NONE" scroll to the top-left.
	 */
	public void setFocusId(String id) {
		this.focusId = Objects.requireNonNullElse(id, "NONE");
		if (currentPage != null && !focusId.equals("ALL_SEL") && !focusId.equals("ALL")
				&& !focusId.equals("NONE")) {
			Point p = null;
			double factorX = 1.0d;

			switch(focusId) {
				case "BARCODE128":
					p = new Point(32767, 32767);
					factorX = 0.1d;
					break;

				case "ID":
					p = new Point(32767, 32767);
					factorX = 0.9d;
					break;

				case "BR":
					p = new Point(32767, 32767);
					break;

				case "BL":
					p = new Point(0, 32767);
					break;

				case "TR":
					p = new Point(32767, 0);
					break;

				case "TL":
					p = new Point(0, 0);
					break;

				default:
					Dimension viewSize = scrollPane.getViewport().getSize();
					int[] bounds = getQuestionBounds(this.focusId, true);
					// The horizontal target is the question's left edge minus the eye icon (10 +
					// 34 px), less half the space left after the question width plus 104 px of
					// icon room; the vertical target centres the question.
					int dx = marginX + bounds[0] - 10 - 34 - (viewSize.width - (bounds[2] - bounds[0] + 60 + 10 + 34)) / 2;

					int dy = marginY + bounds[1] - (viewSize.height - (bounds[3] - bounds[1])) / 2;

					LOGGER.log(Level.FINE, dx + ", " + dy + "; viewSize: " + viewSize.width + " x " + viewSize.height);
					p = new Point(dx, dy);
					break;
			}

			scrollTo(p, factorX, 1.0d);
			scrollPane.repaint();
		} else {
			scrollTo(new Point(0, 0), 1.0d, 1.0d);
		}
	}

	/**
	 * Clamps the target to [0, image size + 2 * margin - viewport size] on each axis, using
	 * pageImage's own pixel size, then multiplies by the factor. Example: image 2480 wide,
	 * viewport 800, margin 40: limit 1760; x 32767 becomes 1760 and with factor 0.1 becomes 176.
	 */
	synchronized void scrollTo(Point p, double scaleX, double scaleY) {

		if (scaleX > 1 || scaleX < 0 || scaleY > 1 || scaleY < 0)
			throw new IllegalArgumentException("factorX and factorY must have a value between 0 and 1");

		if (pageImage == null)
			return;

		JViewport viewPort = scrollPane.getViewport();
		int origWidth = pageImage.getWidth(null);
		int origHeight = pageImage.getHeight(null);
		Dimension deltaSize = viewPort.getSize();

		int deltaWidth = origWidth - deltaSize.width + 2 * marginX;
		int deltaHeight = origHeight - deltaSize.height + 2 * marginY;

		int targetCoordX = (int) Math.max(p.getX(), 0);
		int betweenCoordX = Math.min(targetCoordX, deltaWidth);
		betweenCoordX = Math.max(betweenCoordX, 0);
		int targetX = (int) (betweenCoordX * scaleX);

		int targetCoordY = (int) Math.max(p.getY(), 0);
		int betweenCoordY = Math.min(targetCoordY, deltaHeight);
		betweenCoordY = Math.max(betweenCoordY, 0);

		int targetY = (int) (betweenCoordY * scaleY);
		viewPort.setViewPosition(new Point(targetX, targetY));
	}

	/**
	 * Union of the member questions' bounds; a block without questions keeps the MAX/MIN start
	 * values.
	 */
	private int[] getBlockBounds(String qid, boolean editing) {
		RecoQuestionBlockData block = currentPage.getQuestionBlock(qid);
		int bounds[] = new int[4];
		bounds[0] = Integer.MAX_VALUE;
		bounds[1] = Integer.MAX_VALUE;
		bounds[2] = Integer.MIN_VALUE;
		bounds[3] = Integer.MIN_VALUE;
		for (String onlyQuestionId : block.getQuestionIds(true)) {
			int[] b = getQuestionBounds(onlyQuestionId, editing);
			bounds[0] = Math.min(bounds[0], b[0]);
			bounds[1] = Math.min(bounds[1], b[1]);
			bounds[2] = Math.max(bounds[2], b[2]);
			bounds[3] = Math.max(bounds[3], b[3]);
		}
		return bounds;
	}

	/**
	 * Returns {minX, minY, maxX, maxY} over the question's boxes and text fields, in canvas
	 * coordinates when editing is true and in image pixels otherwise. If the id is not a question,
	 * a leading "b" is stripped and the block's questions and child blocks are unioned. With
	 * nothing found, the MAX/MIN start values remain.
	 */
	int[] getQuestionBounds(String id, boolean editing) {
		if (Initializer.isKlaus() && RecoQuestionData.isFreetextQuestionWithPointFields(currentPage.getQuestion(focusId)))
			return getCheckboxBounds(id, editing);

		LOGGER.log(Level.FINE, "Question: " + id);
		Point p1 = new Point(), p2 = new Point(), p3 = new Point(), p4 = new Point();
		Point[] pp = {p1, p2, p3, p4};

		int[] bounds = new int[4];

		bounds[0] = Integer.MAX_VALUE;
		bounds[1] = Integer.MAX_VALUE;
		bounds[2] = Integer.MIN_VALUE;
		bounds[3] = Integer.MIN_VALUE;

		RecoQuestionData question = currentPage.getQuestion(id);
		if (question == null) {
			RecoQuestionBlockData block = currentPage.getQuestionBlock(id.replaceFirst("^b", ""));
			if (block != null) {
				for (String key : block.getQuestionIds(false)) {
					Iterator<Integer> boxIt = currentPage.getCheckboxAreasIterator(key);
					while (boxIt.hasNext())
						expandBounds(p1, p2, p3, p4, pp, bounds, currentPage.getCheckboxArea(key, boxIt.next()),
								editing);

					DoubleRectangle textFieldArea = currentPage.getTextFieldArea(key);
					if (textFieldArea != null)
						expandBounds(p1, p2, p3, p4, pp, bounds, textFieldArea, editing);
				}

				for (String sub : block.getChildBlockIds()) {
					int[] b = getQuestionBounds(sub, editing);
					bounds[0] = Math.min(bounds[0], b[0]);
					bounds[1] = Math.min(bounds[1], b[1]);
					bounds[2] = Math.max(bounds[2], b[2]);
					bounds[3] = Math.max(bounds[3], b[3]);
				}
			}

		} else {
			QuestionType qType = question.getType();
			// Free-text and barcode questions use their shrunk text field, plus their checkboxes
			// when Initializer.isKlaus() is true.
			if (qType == QuestionType.FREETEXT_QUESTION || qType == QuestionType.BARCODE_QUESTION) {
				DoubleRectangle textFieldArea = currentPage.getTextFieldArea(id);

				if (textFieldArea != null)
					expandBounds(p1, p2, p3, p4, pp, bounds, RecFile.shrinkRectangle(textFieldArea),
							editing);

				if (Initializer.isKlaus()) {
					Iterator<Integer> boxIt = currentPage.getCheckboxAreasIterator(id);
					while (boxIt.hasNext())
						expandBounds(p1, p2, p3, p4, pp, bounds, currentPage.getCheckboxArea(id, boxIt.next()),
								editing);
				}
			} else {
				Iterator<Integer> boxIt = currentPage.getCheckboxAreasIterator(id);
				while (boxIt.hasNext()) {
					expandBounds(p1, p2, p3, p4, pp, bounds, currentPage.getCheckboxArea(id, boxIt.next()),
							editing);
				}
				// Other-answer text fields widen the bounds when Initializer.isKlaus() is false.
				if(!Initializer.isKlaus() && question.hasOtherAnswer()) {
					for (int i = 0; i < question.getNumOtherAnswers(); i++) {
						expandBounds(p1, p2, p3, p4, pp, bounds, RecFile.shrinkRectangle(currentPage.getTextFieldArea(id,
								question.getOtherAnswerId(i))), editing);
					}
				}
			}
		}

		LOGGER.log(Level.FINE, "question bounds: minx: " + bounds[0] + ", maxx: " + bounds[2] + "; miny: " + bounds[1]
				+ ", maxy: " + bounds[3]);
		return bounds;
	}

	/**
	 * Bounds over the question's checkboxes only, with no text fields.
	 */
	private int[] getCheckboxBounds(String id, boolean editing) {
		LOGGER.log(Level.FINE, "Question: " + id);
		Point p1 = new Point(), p2 = new Point(), p3 = new Point(), p4 = new Point();
		Point[] pp = {p1, p2, p3, p4};

		int[] bounds = new int[4];

		bounds[0] = Integer.MAX_VALUE;
		bounds[1] = Integer.MAX_VALUE;
		bounds[2] = Integer.MIN_VALUE;
		bounds[3] = Integer.MIN_VALUE;
		Iterator<Integer> boxIt = currentPage.getCheckboxAreasIterator(id);
		while (boxIt.hasNext()) {
			expandBounds(p1, p2, p3, p4, pp, bounds, currentPage.getCheckboxArea(id, boxIt.next()),
					editing);
		}

		LOGGER.log(Level.FINE, "question bounds: minx: " + bounds[0] + ", maxx: " + bounds[2] + "; miny: " + bounds[1]
				+ ", maxy: " + bounds[3]);
		return bounds;
	}

	/**
	 * Covers box ids 10 * (selectedDigit - 1) through 10 * selectedDigit - 1, e.g. 20..29 for
	 * digit 3; ids without a box are skipped.
	 */
	private int[] getDigitBounds(String qid, Integer digit) {
		LOGGER.log(Level.FINE, "Question: " + qid + "; Digit: " + digit);
		Point p1 = new Point(), p2 = new Point(), p3 = new Point(), p4 = new Point();
		Point[] pp = {p1, p2, p3, p4};
		int[] bounds = new int[4];

		bounds[0] = Integer.MAX_VALUE;
		bounds[1] = Integer.MAX_VALUE;
		bounds[2] = Integer.MIN_VALUE;
		bounds[3] = Integer.MIN_VALUE;
		for (int i = (10 * selectedDigit - 10); i < 10 * (selectedDigit + 1) - 10; i++) {
			DoubleRectangle rectangle = currentPage.getCheckboxArea(qid, i);
			if (rectangle != null) {
				expandBounds(p1, p2, p3, p4, pp, bounds, rectangle, true);
			}
		}

		LOGGER.log(Level.FINE, "question bounds: minx: " + bounds[0] + ", maxx: " + bounds[2] + "; miny: " + bounds[1]
				+ ", maxy: " + bounds[3]);
		return bounds;
	}

	/**
	 * p1..p4 are the same objects as pp, so transformRect fills them and they are read below.
	 * Without a page transform, or when screenCoordinates asks for scaling without a scale
	 * transform, the points keep whatever they held before.
	 */
	private void expandBounds(Point p1, Point p2, Point p3, Point p4, Point[] pp, int[] bounds,
							  DoubleRectangle rect, boolean screenCoordinates) {
		if (pageCoordinates != null)
			pageCoordinates.transformRect(rect, pp);

		if (screenCoordinates && scaleTransform != null) {
			scaleTransform.transform(p1, p1);
			scaleTransform.transform(p2, p2);
			scaleTransform.transform(p3, p3);
			scaleTransform.transform(p4, p4);
		}

		int minx = minXOf(p1, p2, p3, p4);
		int miny = minYOf(p1, p2, p3, p4);
		int maxy = maxYOf(p1, p2, p3, p4);
		int maxx = maxXOf(p1, p2, p3, p4);


		bounds[0] = Math.min(minx, bounds[0]);
		bounds[1] = Math.min(miny, bounds[1]);
		bounds[2] = Math.max(maxx, bounds[2]);
		bounds[3] = Math.max(maxy, bounds[3]);
	}

	/**
	 * Both debug switches repaint immediately.
	 */
	public void setShowGrayRating(boolean showGrayRating) {
		this.showGrayRating = showGrayRating;
		scrollPane.repaint();
	}

	public void setShowCheckboxCalc(boolean showCheckboxCalc) {
		this.showCheckboxCalc = showCheckboxCalc;
		scrollPane.repaint();
	}

	/**
	 * Margins depend on this flag but are computed only when showPageImageWithZoom reloads.
	 */
	public void setDrawAnnotations(boolean drawAnnotations) {
		this.drawAnnotations = drawAnnotations;
	}

	/**
	 * Forces the next show call to reload the image even if nothing else changed.
	 */
	public void resetImageFile() {
		this.imageFile = null;
	}

	/**
	 * Stores the selected digit; a non-null focus also moves and repaints through setFocusId,
	 * otherwise only a repaint happens.
	 */
	public void setFocusCheckbox(String fuckinFocus, Integer selectedDigit) {
		this.selectedDigit = selectedDigit;

	    if (fuckinFocus!=null) {
	        setFocusId(fuckinFocus);
        }
	    else {
	        scrollPane.repaint();
        }
		}

	public void setFocusDigit(String fuckinFocus, Integer selectedDigitRow, Integer selectedDigit) {
		this.selectedDigit = selectedDigit;
		this.selectedDigitRow = selectedDigitRow;
        if (fuckinFocus!=null) {
            setFocusId(fuckinFocus);
        }
        else {
            scrollPane.repaint();
	}
	}

	/**
	 * Tells whether mousePosition lies outside the rectangle or in its upper or lower half, using
	 * image-pixel coordinates. Halves are swapped on rotated pages because the picture is shown
	 * upside down. A missing rectangle, transform or page counts as outside.
	 */
	CheckboxHalf locatePointer(DoubleRectangle area) {
		if (area == null || pageCoordinates == null || currentPage == null)
			return CheckboxHalf.OUTSIDE;

		Point p0 = corner0, p1 = corner1, p2 = corner2, p3 = corner3;
		Point[] temppi = {p0, p1, p2, p3};
		pageCoordinates.transformRect(area, temppi);

		int minx = minXOf(p0, p1, p2, p3);
		int miny = minYOf(p0, p1, p2, p3);
		int maxy = maxYOf(p0, p1, p2, p3);
		int maxx = maxXOf(p0, p1, p2, p3);

		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, "lminx=" + minx + "; lmaxx = " + maxx + "; lminy = " + miny + "; lmaxy = " + maxy);
		}
		boolean rotated = currentPage.isRotated();

		double scrollX = mousePosition.getX();
		double scrollY = mousePosition.getY();
		if (scrollX < minx || scrollX > maxx || scrollY < miny || scrollY > maxy)
			return CheckboxHalf.OUTSIDE;

		// The midpoint uses integer division; a point exactly on it counts as the upper half.
		if (scrollY <= (maxy + miny) / 2)
			return rotated ? CheckboxHalf.LOWER_HALF : CheckboxHalf.UPPER_HALF;
		else
			return rotated ? CheckboxHalf.UPPER_HALF : CheckboxHalf.LOWER_HALF;
	}


	/**
	 * A null rectangle contains nothing, which fits the arrow bounds that are null when disabled.
	 */
	static boolean rectContains(Rectangle rect, Point p) {
		return ((rect != null) && rect.contains(p));
	}

	public void requestPaneFocus() {
		scrollPane.requestFocusInWindow();
	}

	public void resetZoom() {
		zoomFactor = 1.0;
	}

    /**
     * Queues a scroll on the event thread only when the view is not already showing exactly that
     * rectangle.
     */
    public void scrollToRect(Rectangle targetRect) {
        JViewport ancestor = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, canvas);
        Rectangle current = ancestor.getViewRect();
        if (!current.equals(targetRect)) {
            scroller.setTarget(targetRect);
            SwingUtilities.invokeLater(scroller);
        }
    }

    /**
     * Moves the current view rectangle by delta; does nothing while the canvas is not inside a
     * viewport.
     */
    public void scrollBy(Point delta) {
        JViewport ancestor = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, canvas);
        if (ancestor == null) {
            return;
        }

        Rectangle current = ancestor.getViewRect();
        current.x += delta.x;
        current.y += delta.y;
        scroller.setTarget(current);
        SwingUtilities.invokeLater(scroller);
    }

    /**
     * Clamps to [0.5, 1]: 2 becomes 1 and 0.2 becomes 0.5. Only ZOOM_COLUMN_WIDTH reads it, on the
     * next show call.
     */
    public void setZoomFactor(double v) {
		zoomFactor = Math.max(Math.min(1, v), 0.5);
	}

}
