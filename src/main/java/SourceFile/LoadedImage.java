/*
 * Base for images read as black-and-white pixels, with a factory that loads a file into a
 * TiffImage. The factory first asks ImageInfoSource for the file's metadata with the resolution
 * check skipped, so only problems such as format, page count or compression stop loading. It then
 * passes the header resolution, when exact and plausible, to TiffImage.load, which otherwise
 * estimates it from the pixel count. Loading failures become DataException with localized
 * messages.
 */
package SourceFile;

import de.talvano.zensus.paper.image.LoadedImageUsingBitSets;

import java.awt.Rectangle;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public abstract class LoadedImage {
	private static final Logger LOGGER = Logger
			.getLogger(LoadedImage.class.getName());

	/**
	 * Pixel count that maps to exactly 300 dpi in RasterImage's resolution estimate.
	 */
	protected static final float PIXEL_300_DPI = 8700633.0f;

	public File imageFile;

	/**
	 * Maps a percentage onto the range start..end: relPercent(40, 60, 50) gives 50, and
	 * relPercent(0, 100, 20) gives 20.
	 */
	protected static int relPercent(int start, int end, int dest) {
		return (int) (start + (end - start) * dest / 100.0);
	}

	public abstract boolean isBlack(int x, int y);

	public abstract double getBlackOrWhiteDensity();

	public abstract int getWidth();

	public abstract int getHeight();

	public LoadedImage getSubimage(int x, int y, int w, int h) {
		return getSubimage(x, y, w, h, false);
	}

	public LoadedImageUsingBitSets getSubimage(int x, int y, int w, int h, boolean readingRectangle) {
		return new LoadedImageUsingBitSets(this, x, y, w, h, readingRectangle);
	}

	public LoadedImageUsingBitSets getSubimage(Rectangle subregion, boolean readingRectangle) {
		return getSubimage(subregion.x, subregion.y, subregion.width, subregion.height, readingRectangle);
	}

	@NotNull
	public abstract Integer getResolution();

	public File getImageFile() {
		return imageFile;
	}

	@NotNull
	public static LoadedImage getLoadedImageFromFile(File file) throws DataException {
		// A range of 0..0 and no listener mean that no progress is reported.
		return getLoadedImageFromFile(file, 0, 0, null);
	}

	@NotNull
	public static LoadedImage getLoadedImageFromFile(File file, int startPercent, int endPercent, ProgressListener2 progressListener) throws DataException {
		String fileName = file.getAbsolutePath();
		ImageInfoSource infoSource = ImageInfoSource.create(file, true, false);
		ImageInfo info = infoSource.getInfo();
		// A message from the info source stops loading, with the file path put in front of it. The
		// info is null for unreadable headers, and this check is then skipped.
		if (info != null && info.getMessage() != null)
			throw new DetailedException(fileName + ":\n" + info.getMessage());
		try {
			Integer resolution = null;
			// Null here makes the loaded image estimate its resolution from its pixel count.
			if (info != null)
				resolution = info.getResolution();
			return TiffImage.load(fileName, startPercent, endPercent, resolution, progressListener);
		} catch (NotMonochromeException e) {
			LOGGER.log(Level.SEVERE, "not monochrome " + file);
			throw new DataException(Messages.getString("reco.er.not.monochrome.specific.tiff", file.getName()));
		} catch (ImageLoadException e) {
			LOGGER.log(Level.SEVERE, "Could not load image file " + file);
			throw new DataException(Messages.getString("reco.er.could.not.read.specific.image", file.getName()));
		}
	}
}
