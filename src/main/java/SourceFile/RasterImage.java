/*
 * Wraps a decoded BufferedImage and tells whether each pixel is black. For 1-bit indexed images it
 * compares the raw sample with blackValue; all other images go through PixelBinarizer's luminosity
 * threshold. The constructor scans every pixel once to measure the black share, may swap which
 * sample counts as black, and settles the resolution, so later calls read fixed state.
 */
package SourceFile;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/** Repräsentiert ein geladenes Rasterbild und stellt i.W. Methoden
 * bereit, um ein Pixel schwarz/weiß auszulesen.
 */
public class RasterImage extends LoadedImage {
	private static final Logger LOGGER5 = Logger
			.getLogger(RasterImage.class.getName());

	private int resolution;
	/**
	 * Sample value that counts as black in 1-bit indexed images; it is 0 during the constructor's
	 * count and may be 1 afterwards.
	 */
	protected int blackValue = 0;
	protected double blackDensity;
	protected int width, height;
	protected BufferedImage image;

	public RasterImage(BufferedImage image, Integer resolution) throws ImageLoadException {
		this.image = image;
		width = this.image.getWidth();
		height = this.image.getHeight();
		// Rejecting empty images here also keeps the density division below from dividing by zero.
		if(width < 1 || height < 1) {
			throw new ImageLoadException("Konnte Bild nicht laden: width < 1 || height < 1");
		}
		int blackCounter = 0;
		// This count calls isBlack while blackValue is still 0, so for indexed images it counts
		// sample-0 pixels.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (isBlack(x, y))
					blackCounter++;
			}
		}
		blackDensity = (double) blackCounter / (width * height);
		// A mostly black 1-bit image is taken as inverted: with 70% sample-0 pixels, blackValue
		// becomes 1 and the density becomes 0.3.
		if (isIndexedBitmap(this.image.getColorModel()) && blackDensity > 0.6) {
			LOGGER5.log(Level.FINE, "inverting, blackPixels = " + blackCounter + "; blackDensity = " + blackDensity);
			blackValue = 1;
			blackDensity = 1 - blackDensity;
		}
		LOGGER5.log(Level.FINE, "blackValue = " + blackValue + "; blackDensity = " + blackDensity);
		// Without a given resolution, it is estimated from the pixel count: an image with exactly
		// PIXEL_300_DPI pixels gets 300, and one with four times as many gets 600.
		this.resolution = Objects.requireNonNullElseGet(resolution,
				() -> (int) (300 * Math.sqrt(width * height / LoadedImage.PIXEL_300_DPI)));
	}

	protected boolean isIndexedBitmap(ColorModel colorModel) {
		return colorModel instanceof IndexColorModel && colorModel.getPixelSize() == 1;
	}

	@Override
	public boolean isBlack(int x, int y) {
		// Out-of-range coordinates are logged and read as white instead of throwing.
		if (x < 0 || x >= width || y < 0 || y >= height) {
			LOGGER5.log(Level.FINE, "Requested pixel (" + x + "|" + y
					+ ") out of bound in (" + width + "|" + height + ")");
			return false;
		}

		try {
			WritableRaster r = image.getRaster();
			ColorModel cm = image.getColorModel();

			if (isIndexedBitmap(cm)) {
				return r.getSample(x, y, 0) == blackValue;
			} else {
				// Non-indexed pixels are converted to RGB through the color model and thresholded
				// by luminosity.
				return PixelBinarizer.isDarkPixel(cm.getRGB(r.getDataElements(x, y, null)));
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// A failed read is reported, and the pixel counts as white.
			ErrorReporter.report("Pixel could not be read", e, false, null, getClass());
			return false;
		}
	}

	@Override
	public double getBlackOrWhiteDensity() {
		return blackDensity;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	@NotNull
	public Integer getResolution() {
		return resolution;
	}
}
