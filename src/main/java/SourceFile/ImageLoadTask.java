/*
 * Background task that loads thumbnails for the grid page now shown and frees thumbnails far from
 * it. Loaded thumbnails outside the page are kept up to a total cap, searching forward from the
 * page end and then backward from the offset, and the rest are cleared. It then builds the visible
 * thumbnails in two passes, and tooltips are refreshed on the event thread when it finishes.
 */
package SourceFile;

import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

class ImageLoadTask extends ActionTask {
	final CrossesView owner;
	ImageLoadTask (CrossesView owner) {
		this.owner = owner;
		setFinishedListener(() -> SwingUtilities.invokeLater(owner.toolTipUpdater));
	}

	public void execute () {
		CrossesView.logger.log(Level.FINE, "Loading images");

		List<CrossCell> items = owner.items;
		if (items == null)
			return;

		int rangeEnd = Math.min(items.size(), owner.offset + owner.grid.getCellsPerPage());
		// Counting starts at the page's cell count, so at most 5000 thumbnails stay loaded
		// including the page. For example, a page of 100 leaves room for 4900 outside it.
		int progressBase = Math.max(0, rangeEnd - owner.offset);
		int countBg = 0;
		int i;

		for (i=rangeEnd; i<items.size(); ++i) {
			CrossCell item = items.get(i);
			if (item.hasThumbnail()) {
				if (++progressBase > 5000) {
					item.clearThumbnail();
					++countBg;
				}
			}
		}

		for (i=owner.offset - 1; i>=0; --i) {
			CrossCell item = items.get(i);
			if (item.hasThumbnail()) {
				if (++progressBase > 5000) {
					item.clearThumbnail();
					++countBg;
				}
			}
		}

		// Memory is freed in bulk only after more than 500 thumbnails were cleared.
		if (countBg > 500)
			owner.freeMemory();

		int countFg = 0;
		for (i=owner.offset; i<rangeEnd; ++i) {
			CrossCell item = items.get(i);
			String message = i + " " + item.imageFile.getName();
			// The first pass builds only cells whose image is already cached and reports in the 1
			// to 29 range; the second pass builds the rest in the 30 to 95 range.
			fireProgress(i - owner.offset, rangeEnd - owner.offset, 1, 29, message, message);

			if (owner.getCachedImage(item.imageFile) != null && item.loadThumbnail())
				if (++countFg > 2500) {
					owner.freeMemory();
					countFg = 0;
				}
		}

		for (i=owner.offset; i<rangeEnd; ++i) {
			CrossCell item = items.get(i);
			String message = i + " " + item.imageFile.getName();
			fireProgress(i - owner.offset, rangeEnd - owner.offset, 30, 95, message, message);
			if (item.loadThumbnail())
				if (++countFg > 2500) {
					owner.freeMemory();
					countFg = 0;
				}
		}
	}

	public String getName () { return "Markierungsbilder laden"; }
	public DuplexMode progressDialogLevel () { return DuplexMode.SINGLE; }
}
