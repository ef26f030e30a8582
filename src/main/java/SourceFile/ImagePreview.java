/*
 * Swing component that loads an image file, scales it to fit its own size or an enclosing scroll
 * pane, and paints it, or paints a no-image message when there is nothing to show. The file
 * arrives through setFile or, when attached to a JFileChooser, through the chooser's selection and
 * directory change events. updateImage reads the file, records the original size and builds the
 * scaled icon, and paintComponent reloads whenever the icon is null. The fit modes set by
 * setActualSize, setFitWidth and setFitHeight change both the scaling in updateImage and the
 * preferred size reported to the scroll pane.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;

/**
 * Shows a preview for an selected image.
 */
public class ImagePreview extends JComponent implements PropertyChangeListener, FilePreview {
	private static final Logger LOG = Logger.getLogger(ImagePreview.class.getName());

	/**
	 * Unscaled pixel size of the last image read successfully; a failed read leaves the previous
	 * values in place.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Scaled image that is painted; null makes the next paint call updateImage.
	 */
	private ImageIcon icon;
	private File file;
	private boolean scaleToViewport;
	private boolean drawBackground;
	private JScrollPane scrollPane;
	private boolean useOwnPreferredSize;
	private boolean centered;
	private boolean fitWidth;
	private boolean fitHeight;
	/**
	 * Size of the scaled icon, used by getPreferredSize in the fit modes.
	 */
	private int iconWidth;
	private int iconHeight;
	/**
	 * Original image size, or null when no image is loaded.
	 */
	private Dimension imageSize;

	public ImagePreview(Dimension size) {
		this(size, null, true, false, true, true);
	}

	/**
	 * When useOwnPreferredSize is false, a ResizeListener is attached to this component.
	 */
	public ImagePreview(Dimension size, JScrollPane scrollPane, boolean scaleToViewport, boolean drawBackground,
			boolean useOwnPreferredSize, boolean centered) {
		this.scrollPane = scrollPane;
		this.useOwnPreferredSize = useOwnPreferredSize;
		this.centered = centered;
		setFixedSize(size);
		this.scaleToViewport = scaleToViewport;
		this.drawBackground = drawBackground;
		if (!useOwnPreferredSize) {
			addComponentListener(new ResizeListener(this));
		}
	}

	public void setFixedSize(Dimension size) {
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}

	/**
	 * @param fc the {@link JFileChooser} to watch.
	 */
	public ImagePreview(JFileChooser fc) {
		// Chooser preview: 150 by 150 pixels, no scroll pane, scaling on, no background, own
		// preferred size and centred.
		this(new Dimension(150, 150), null, true, false, true, true);
		fc.addPropertyChangeListener(this);
	}

	public void setFile(File file) {
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, "Setting image file: " + file);
		}
		// A file without an image mime type is logged and rejected, and the current file stays as
		// it was; null skips this check and is stored.
		if (file != null && MimeTypes.getImageMimeType(file) == null) {
			LOG.log(Level.SEVERE, "No such mimetype allowed:" + file.getAbsolutePath(), new IllegalStateException());
			return;
		}
		this.file = file;
		updateImage();
		repaint();
		if (scrollPane != null && scrollPane.getViewport() != null) {
			// scroll back to the top left corner
			scrollPane.getViewport().setViewPosition(new Point(0, 0));
		}
	}

	/**
	 * @return the file.
	 */
	public File getFile() {
		return file;
	}
	
	/** {@inheritDoc} */
	@Override
	public Dimension getPreferredSize() {
		// The preferred size follows the icon only in a fit mode inside a scroll pane with a
		// loaded icon. Fit width takes the scroll pane's width minus the vertical scrollbar and 5
		// pixels, e.g. 600 wide with a 15-pixel scrollbar gives 580.
		if (icon != null && scrollPane != null && !useOwnPreferredSize && scaleToViewport && (fitWidth || fitHeight)) {
			if (fitWidth) {
				return new Dimension(scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth() - 5, iconHeight + 5);
			} else {
				return new Dimension(iconWidth + 5, iconHeight + 5);
			}
		}
		return super.getPreferredSize();
	}
	public Dimension getImageSize() {
		return imageSize;
	}
	/**
	 * Re-reads the image file and resets the image size.
	 */
	public void updateImage() {
		// With no image mime type the icon and size are cleared and nothing is read.
		if (MimeTypes.getImageMimeType(file) == null) {
			icon = null;
			imageSize = null;
			return;
		}
		try {
			setCursor(SwingHelpers.CROSSHAIR_CURSOR);
			BufferedImage image = null;
			if (file.exists()) {
				image = ImageLoader.readBufferedImage(file);
				if (image == null) {
					LOG.log(Level.SEVERE, "Could not read image");
					MessageBus.error(Messages.getString("imagepreview.er.unsupported.image.type")); //$NON-NLS-1$
				}
			}
			// Also reached when the file does not exist; clearing the file leaves the next
			// updateImage nothing to read.
			if (image == null) {
				// bad image!
				file = null;
				icon = null;
				imageSize = null;
				return;
			}
			imageSize = new Dimension(image.getWidth(), image.getHeight());
			Dimension prefer;
			// The target size is the component's preferred size, or the scroll pane's size when
			// scaling to the viewport, or else the component's current size.
			if (useOwnPreferredSize) {
				prefer = getPreferredSize();
			} else {
				if (scaleToViewport && scrollPane != null) {
					prefer = scrollPane.getSize();
				} else {
					prefer = getSize();
				}
			}
			// no usable size yet, fall back to the image size
			if (prefer.getWidth() <= 10) {
				prefer = new Dimension(image.getWidth(), image.getHeight());
			}
			// 10 pixels are held back for a 5-pixel border on each side, e.g. a 150 by 150 target
			// becomes 140 by 140.
			double w = prefer.getWidth() - 10;
			double h = prefer.getHeight() - 10;
			imageWidth = image.getWidth();
			// rW is the horizontal scale needed, e.g. a 140-pixel target for a 50-pixel image
			// gives 2.8, which the cap below lowers by setting w to about 70.7.
			double rW = w / imageWidth;
			// never scale up by more than a factor of about the square root of 2
			if (rW > 1.4142) {
				w = imageWidth * 1.4142;
			}
			imageHeight = image.getHeight();
			double rH = h / imageHeight;
			if (rH > 1.4142) {
				h = imageHeight * 1.4142;
			}
			int newW, newH;
			if (!scaleToViewport) {
				// no scaling without viewport needed
				newW = (int) w;
				newH = (int) h;
			} else {
				// Fit height draws the image at its original size. Otherwise one side is fixed and
				// -1 is passed for the other, chosen from the uncapped ratios: a 140 by 140 target
				// for a 280 by 140 image gives rW 0.5 and rH 1.0, so width 140 is fixed.
				if (fitHeight) {
					newW = imageWidth;
					newH = imageHeight;
				} else {
					if (fitWidth || !(rW > rH)) {
						newW = (int) w;
						newH = -1;
					} else {
						newW = -1;
						newH = (int) h;
					}
				}
			}
			ImageIcon scaleIcon = new ImageIcon(Stuff.scaleImage(image, newW, newH));
			this.icon = scaleIcon;
			// The source image is flushed once the scaled copy exists, and only the icon is kept.
			image.flush();
			this.iconWidth = scaleIcon.getIconWidth();
			this.iconHeight = scaleIcon.getIconHeight();
		} finally {
			// The cursor is reset even when reading or scaling throws.
			setCursor(SwingHelpers.DEFAULT_CURSOR);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Only directory and selected-file changes matter. Either one drops the icon, which is
		// reloaded at once while the component is showing and otherwise on the next paint.
		boolean changed = false;
		String prop = e.getPropertyName();
		// If the directory changed, don't show an image.
		if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
			file = null;
			changed = true;
			// If a file became selected, find out which one.
		} else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
			file = (File) e.getNewValue();
			changed = true;
		}
		// Update the preview accordingly.
		if (changed) {
			icon = null;
			if (isShowing()) {
				updateImage();
				repaint();
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// get component size
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// paint the background
		if (drawBackground) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, viewWidth, viewHeight);
		}
		// A null icon, e.g. after a chooser event while the component was hidden, triggers a load
		// here.
		if (icon == null) {
			updateImage();
		}
		if (icon == null) {
			String noImage = Messages.getString("imagepreview.no.image"); //$NON-NLS-1$
			int strWidth = g.getFontMetrics().stringWidth(noImage);
			int strHeight = g.getFontMetrics().getHeight();
			// The message is centred, e.g. a 60-pixel-wide string in a 150-pixel view starts at x
			// 45.
			int strX = (viewWidth - strWidth) / 2;
			int strY = (viewHeight - strHeight) / 2;
			SwingHelpers.applyRenderHints(g);
			g.drawString(noImage, strX, strY);
			return;
		}
		int x = 0;
		int y = 0;
		// align to center?
		if (centered) {
			x = (viewWidth - icon.getIconWidth()) / 2;
			y = (viewHeight - icon.getIconHeight()) / 2;
		}
		// An inset of at least 5 pixels is kept even when the icon is larger than the view or is
		// not centred.
		if (y < 5) {
			y = 5;
		}
		if (x < 5) {
			x = 5;
		}
		icon.paintIcon(this, g, x, y);
		// A translucent grey layer over the icon marks the disabled state.
		if (!isEnabled()) {
			g.setColor(new Color(100, 100, 100, 50));
			g.fillRect(x, y, icon.getIconWidth(), icon.getIconHeight());
		}
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}
	
	/**
	 * Each fit setter clears the other mode, rescales, and revalidates the scroll pane so it picks
	 * up the new preferred size.
	 */
	public void setActualSize() {
		fitWidth = false;
		fitHeight = false;
		updateImage();
		if (scrollPane != null) {
			scrollPane.revalidate();
		}
	}

	public void setFitWidth() {
		fitWidth = true;
		fitHeight = false;
		updateImage();
		if (scrollPane != null) {
			scrollPane.revalidate();
		}	
	}

	public void setFitHeight() {
		fitHeight = true;
		fitWidth = false;
		updateImage();
		if (scrollPane != null) {
			scrollPane.revalidate();
		}
	}

	/**
	 * The pixel height is divided by 72 before the conversion, e.g. 720 pixels give 10.0; the
	 * result is scaled by 10 and truncated to an int.
	 */
	public int getHeightMm() {
		return (int) (10 * UnitConverter.toCentimetres(getImageHeight() / 72F)); 
	}

	public int getWidthMm() {
		return (int) (10 * UnitConverter.toCentimetres(getImageWidth() / 72F)); 
	}

}
