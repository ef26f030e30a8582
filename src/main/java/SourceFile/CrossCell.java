/*
 * Holds one checkbox answer with its page data and files, and lazily renders a 50x50 thumbnail of
 * the checkbox area from the page image supplied by the owning CrossesView. loadThumbnail builds
 * the thumbnail once, paintThumbnail scales it into a grid cell, and clearThumbnail drops it so a
 * later load rebuilds it. Cells order by gray rating.
 */
package SourceFile;

import de.talvano.zensus.paper.RecoAnswerData;
import de.talvano.zensus.paper.RecoPageData;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.logging.Level;

class CrossCell implements Comparable {
	public RecoAnswerData answer;
	public RecoPageData pageData;
	public File pageFile, imageFile;
	private BufferedImage thumbnail;
	final CrossesView owner;

	CrossCell (CrossesView owner, RecoPageData pageData, RecoAnswerData answer, File pageFile, File imageFile) {
		this.owner = owner;
		this.pageData = pageData;
		this.answer = answer;
		this.pageFile = pageFile;
		this.imageFile = imageFile;
	}

	/**
	 * Returns true only when a thumbnail was built in this call, and false when one already
	 * exists. A missing checkbox area or a missing image yields a 1x1 placeholder, which still
	 * counts as loaded.
	 */
	public boolean loadThumbnail () {
		if (thumbnail != null)
			return false;

		Rectangle rect = answer.getCheckboxCalcArea();
		if (rect == null) {
			thumbnail = new BufferedImage(1,1, BufferedImage.TYPE_BYTE_BINARY);
			return true;
		}

		Image image = owner.getImage(imageFile);

		if (image != null) {
			int sx1 = rect.x;
			int sy1 = rect.y;
			int sx2 = rect.x + rect.width;
			int sy2 = rect.y + rect.height;

			// Scale to box (the checkbox area may not be square)
			if (rect.width > rect.height) {
				// Pads the shorter side on both ends so the source region becomes square. For
				// example, width 30 and height 20 give d=10, so sy1 moves up by 5 and sy2 down by
				// 5, and both sides become 30. For odd d the extra pixel goes to the far side.
				int d = rect.width - rect.height;
				sy1 -= d / 2;
				sy2 += ((d + 1) / 2);
			} else if (rect.width < rect.height) {
				int d = rect.height - rect.width;
				sx1 -= d / 2;
				sx2 += ((d + 1) / 2);
			}

			// The square side used for the source region; the check below only logs when padding
			// did not equalise both sides.
			int imgSize = sx2 - sx1;
			if (imgSize != sy2 - sy1)
				CrossesView.logger.log(Level.SEVERE, "imgSize = " + imgSize + "; (sy2-sy1) = " + (sy2-sy1));

			// Binary target when TIFF images are processed, otherwise colour with alpha.
			BufferedImage t = new BufferedImage(50, 50, owner.processImages ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_4BYTE_ABGR);
			Graphics g = t.createGraphics();
			int dx1 = 0;
			int dy1 = 0;
			int dx2 = 50;
			int dy2 = 50;
			if (pageData.metaInformation.rotated) {
				// Rotated page: draw flipped in both directions
				dx1 = 50;
				dy1 = 50;
				dx2 = 0;
				dy2 = 0;
			}
			// Copies the square source region starting at sx1,sy1 into the whole 50x50 target.
			// With swapped destination corners it is mirrored on both axes, which equals a
			// 180-degree turn.
			g.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx1 + imgSize, sy1 + imgSize, null);
			g.dispose();
			thumbnail = t;
		} else
			thumbnail = new BufferedImage(1,1, BufferedImage.TYPE_BYTE_BINARY);

		return true;
	}

	public void paintThumbnail (Graphics g, int x, int y, int size) {
		if (thumbnail != null) {
			g.drawImage(thumbnail, x, y, x + size, y + size, 0, 0, 50, 50, null);
		}
	}

	public boolean hasThumbnail () { return thumbnail != null; }
	public void clearThumbnail () { thumbnail = null; }

	public int compareGrayRating (CrossCell other) {
		// Math.signum reduces the gray-rating difference to -1, 0 or 1, so cells sort by ascending
		// gray rating whatever the size of the difference.
		return (int) Math.signum(answer.getGrayRating() - other.answer.getGrayRating());
	}

	/**
	 * Raw Comparable, so a non-CrossCell argument throws ClassCastException.
	 */
	public int compareTo (Object other) {
		return compareGrayRating((CrossCell) other);
	}
}
