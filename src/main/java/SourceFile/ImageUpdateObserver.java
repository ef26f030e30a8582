/*
 * Receives AWT image-loading callbacks for an HtmlImageView and writes the reported size back into
 * the view before repainting it. Field writes happen under the view's lock, where the image
 * identity is checked again.
 */
package SourceFile;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.text.html.HTML;

class ImageUpdateObserver implements ImageObserver {
	final HtmlImageView view;

	ImageUpdateObserver(HtmlImageView view) {
		this.view = view;
	}

	@Override
	public boolean imageUpdate(Image iim, int flags, int x, int y, int newWidth,
		int newHeight) {
		// only handle the current image of a view that is still attached
		if (view.image == null || view.image != iim || view.getParent() == null) {
			return false;
		}
		if ((flags & (ERROR | ABORT)) != 0) {
			// loading failed: drop the image and fall back to the default size of 38
			view.scheduleRepaint(0);
			synchronized (view) {
				if (view.image == iim) {
					view.image = null;
					// Bits 4 and 8 of loadFlags protect the width and the height, so loadFlags 4
					// resets only the height to 38.
					if ((view.loadFlags & 4) != 4) {
						view.imageWidth = 38;
					}
					if ((view.loadFlags & 8) != 8) {
						view.imageHeight = 38;
					}
				}
				if ((view.loadFlags & 1) == 1) {
					return false;
				}
			}
			view.updateSize();
			view.repaintImage();
		}
		else {
			// Bit 1 marks a new width and bit 2 a new height, each only when the element lacks
			// that HTML attribute.
			short flagChanges = 0;
			if ((flags & HEIGHT) != 0) {
				if (!view
					.getElement()
					.getAttributes()
					.isDefined(HTML.Attribute.HEIGHT)) {
					flagChanges |= 2;
				}
			}
			if ((flags & WIDTH) != 0) {
				if (!view
					.getElement()
					.getAttributes()
					.isDefined(HTML.Attribute.WIDTH)) {
					flagChanges |= 1;
				}
			}
			synchronized (view) {
				if (view.image != iim) {
					return false;
				}
				if ((flagChanges & 1) == 1
					&& (view.loadFlags & 4) == 0) {
					view.imageWidth = newWidth;
				}
				if ((flagChanges & 2) == 2
					&& (view.loadFlags & 8) == 0) {
					view.imageHeight = newHeight;
				}
				if ((view.loadFlags & 1) == 1) {
					return true;
				}
			}
			if (flagChanges != 0) {
				view.repaintImage();
				return true;
			}
			// repaint at once for complete frames, delayed while an animation is loading
			if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
				view.scheduleRepaint(0);
			}
			else if ((flags & SOMEBITS) != 0 && HtmlImageView.animated) {
				view.scheduleRepaint(HtmlImageView.animationDelay);
			}
			// True asks AWT for more updates, and ALLBITS ends them.
			return (flags & ALLBITS) == 0;
		}
		return false;
	}
}
