/*
 * Swing text view for an HTML image element. The constructor resolves the src attribute to a URL,
 * starts an asynchronous load through the AWT toolkit and takes the size from the attributes or
 * the image. Loading reports on toolkit threads, so the image, size and flags are touched only
 * inside synchronized(this). Painting and span queries first copy a snapshot taken under that
 * lock. The element counts as a single caret position, placed before or after the picture.
 */
package SourceFile;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * View of an IMG element: loads the image that the src attribute names (relative to the
 * document's base) and draws it in the size of the width and height attributes, else in the
 * image's own size. {@link ImageUpdateObserver} follows the loading.
 */
class HtmlImageView extends View {
	/** In {@link #loadFlags}: the constructor is loading, the observer sets sizes but does not repaint. */
	private static final int LOADING = 1;
	/** In {@link #loadFlags}: the width attribute fixes the width. */
	private static final int WIDTH_FIXED = 4;
	/** In {@link #loadFlags}: the height attribute fixes the height. */
	private static final int HEIGHT_FIXED = 8;

	/** Whether the frames of an image that is still loading are shown as they arrive. */
	static boolean animated = true;
	/** Delay in milliseconds before such a frame is shown. */
	static int animationDelay = 100;

	/**
	 * Null when src is missing or is not a valid URL; then at most an empty frame is drawn.
	 */
	Image image;
	/**
	 * Pixel size used for layout and drawing. It is zero until an attribute or the loaded image
	 * supplies it, so before that the view takes no space.
	 */
	int imageWidth;
	int imageHeight;
	/**
	 * Bit set of LOADING, WIDTH_FIXED and HEIGHT_FIXED, guarded by this view's monitor like the
	 * fields above.
	 */
	int loadFlags;

	/**
	 * One observer per view, passed to every getWidth, getHeight, prepareImage and drawImage call,
	 * so loading progress reports back to this view.
	 */
	private final ImageObserver observer = new ImageUpdateObserver(this);

	HtmlImageView(Element element) {
		super(element);
		synchronized (this) {
			// Marked before the image is created, because createImage and prepareImage in
			// updateSize can already lead to observer callbacks.
			loadFlags |= LOADING;
		}
		final URL url = getImageUrl();
		// createImage returns at once and the pixels load asynchronously, so the size may still be
		// unknown when updateSize runs.
		final Image loaded = url == null ? null : Toolkit.getDefaultToolkit().createImage(url);
		synchronized (this) {
			image = loaded;
		}
		updateSize();
		synchronized (this) {
			loadFlags &= ~LOADING;
		}
	}

	private URL getImageUrl() {
		final Object src = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
		if (src == null) {
			return null;
		}
		final Document document = getDocument();
		// A relative src such as images/a.png resolves against the document base. Without an
		// HTMLDocument or a base, src must be an absolute URL, or the result is null.
		final URL base = document instanceof HTMLDocument ? ((HTMLDocument) document).getBase() : null;
		try {
			return base == null ? new URL(src.toString()) : new URL(base, src.toString());
		}
		catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * A size attribute in pixels, or -1 when it is missing or no number.
	 */
	private static int parseSize(final Object value) {
		if (value == null) {
			return -1;
		}
		try {
			// trim accepts " 120 ". Values like "50%" or other non-numbers give -1, just like a
			// missing attribute.
			return Integer.parseInt(value.toString().trim());
		}
		catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Takes the size from the width and height attributes, and the missing one from the image
	 * when it is known already; the observer fills it in otherwise.
	 */
	void updateSize() {
		final AttributeSet attributes = getElement().getAttributes();
		final int width = parseSize(attributes.getAttribute(HTML.Attribute.WIDTH));
		final int height = parseSize(attributes.getAttribute(HTML.Attribute.HEIGHT));
		final Image current;
		synchronized (this) {
			// A size counts as fixed only when it is positive, so width="0" is treated as missing
			// and the image's own width is used.
			loadFlags = width > 0 ? loadFlags | WIDTH_FIXED : loadFlags & ~WIDTH_FIXED;
			loadFlags = height > 0 ? loadFlags | HEIGHT_FIXED : loadFlags & ~HEIGHT_FIXED;
			if (width > 0) {
				imageWidth = width;
			}
			if (height > 0) {
				imageHeight = height;
			}
			// The image is read under the lock, but the toolkit calls below run outside it, so the
			// lock is not held while calling out.
			current = image;
		}
		if (current != null) {
			// Returns -1 while the size is still unknown; the stored value then stays as it is
			// until the observer fills it in.
			final int ownWidth = current.getWidth(observer);
			final int ownHeight = current.getHeight(observer);
			synchronized (this) {
				// Example: width="200" with no height on a 400x300 image gives 200x300, and the
				// image is drawn stretched to that size, not scaled in proportion.
				if (width <= 0 && ownWidth > 0) {
					imageWidth = ownWidth;
				}
				if (height <= 0 && ownHeight > 0) {
					imageHeight = ownHeight;
				}
			}
			// Requests loading in the image's own size (-1, -1) rather than the drawn size, so
			// progress reaches the observer before the first paint.
			Toolkit.getDefaultToolkit().prepareImage(current, -1, -1, observer);
		}
	}

	/**
	 * Lays the view out again in its current size and repaints it, on the event thread.
	 */
	void repaintImage() {
		// Toolkit callbacks arrive on loader threads, while layout and repaint belong on the event
		// dispatch thread, so the work is queued there through ImageRepaintTask.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new ImageRepaintTask(this));
			return;
		}
		final Container container = getContainer();
		// A view not yet placed in a hierarchy has no container or parent to notify, and the call
		// does nothing.
		if (container != null && getParent() != null) {
			// Reports that both spans may have changed, since a newly known image size changes the
			// line layout.
			preferenceChanged(null, true, true);
			container.repaint();
		}
	}

	/**
	 * Repaints after the given delay in milliseconds.
	 */
	void scheduleRepaint(int delay) {
		// A Swing Timer fires on the event thread; setRepeats(false) makes it fire once.
		final Timer timer = new Timer(delay, event -> new ImageRepaintTask(this).run());
		timer.setRepeats(false);
		timer.start();
	}

	@Override
	public float getPreferredSpan(int axis) {
		synchronized (this) {
			// Any axis other than X returns the height.
			return axis == View.X_AXIS ? imageWidth : imageHeight;
		}
	}

	@Override
	public void paint(Graphics g, Shape allocation) {
		final Rectangle bounds = allocation.getBounds();
		final Image current;
		final int width;
		final int height;
		synchronized (this) {
			current = image;
			width = imageWidth;
			height = imageHeight;
		}
		if (current != null) {
			// Draws in the stored size, which differs from the image's own when only one attribute
			// is set. Passing the observer lets drawing continue as more pixels arrive.
			g.drawImage(current, bounds.x, bounds.y, width, height, observer);
		}
		else if (width > 0 && height > 0) {
			// An image that failed to load leaves an empty frame in its place.
			g.setColor(Color.LIGHT_GRAY);
			// Minus one because drawRect covers width + 1 by height + 1 pixels.
			g.drawRect(bounds.x, bounds.y, width - 1, height - 1);
		}
	}

	@Override
	public Shape modelToView(int pos, Shape allocation, Position.Bias bias) throws BadLocationException {
		// pos equal to the end offset is allowed, so the caret can sit right after the image.
		if (pos < getStartOffset() || pos > getEndOffset()) {
			throw new BadLocationException("position outside the image", pos);
		}
		final Rectangle bounds = allocation.getBounds();
		if (pos == getEndOffset()) {
			// At the end offset the caret goes on the right edge, otherwise on the left; width 0
			// turns the rectangle into a caret line.
			bounds.x += bounds.width;
		}
		bounds.width = 0;
		return bounds;
	}

	@Override
	public int viewToModel(float x, float y, Shape allocation, Position.Bias[] bias) {
		final Rectangle bounds = allocation.getBounds();
		// The left half maps to before the image and the right half to after it. Example: x = 10
		// and width 40 give a split at 30, so x = 29 returns the start offset and x = 30 returns
		// the end offset.
		if (x < bounds.x + bounds.width / 2f) {
			bias[0] = Position.Bias.Forward;
			return getStartOffset();
		}
		bias[0] = Position.Bias.Backward;
		return getEndOffset();
	}
}
