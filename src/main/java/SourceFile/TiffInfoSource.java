/*
 * Reads the metadata of a TIFF file once, at construction. The page count comes from an ImageCodec
 * decoder; bits per sample, samples per pixel, compression, resolution and orientation come from
 * the first image's TIFF fields through an ImageIO reader. When the resolution tags are missing or
 * unusable, the resolution is estimated from the pixel size. The values are then checked for
 * multiple pages, unsupported compression and, unless skipped, too low or too high a resolution,
 * and all complaints are joined into the ImageInfo message.
 */
package SourceFile;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;

/** Class reading properties of an image file from .tif images. */
class TiffInfoSource extends ImageInfoSource {
	private static final Logger LOGGER = Logger
			.getLogger(TiffInfoSource.class.getName());

	private final File file;
	private final boolean skipResolutionCheck;
	private final boolean requires450Dpi;
	private final ImageInfo info;

	protected TiffInfoSource(File file, boolean skipResolutionCheck, boolean requires450Dpi) {
		this.file = file;
		this.skipResolutionCheck = skipResolutionCheck;
		this.requires450Dpi = requires450Dpi;
		info = readInfo();
	}

	/** Reads page count, compression and resolution of the TIFF file and checks them. */
	private ImageInfo readInfo() {
		// -1 marks a value that was not read; ImageInfo turns it into null, and the checks below
		// skip it.
		int pageCount = -1, bitsPerSample = -1, samplesPerPixel = -1, xResolution = -1, yResolution = -1, compression = -1;
		// Becomes false once the resolution is estimated from the pixel size; the messages then
		// use the notexact variants, and ImageInfo.getResolution returns null.
		boolean exact = true;

		ImageReader reader = null;
		// The loop keeps the last reader it sees, unless it meets one from the JDK's own TIFF
		// package, where it stops.
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tif");
		while (readers.hasNext()) {
			ImageReader next = readers.next();
			String packageName = next.getClass().getPackage().getName();
			reader = next;
			if (packageName.startsWith("com.sun.imageio.plugins.tiff")) {
				break;
			}
		}
		// With no TIFF reader available there is no ImageInfo, and getInfo returns null.
		if (reader == null) {
			return null;
		}

		Boolean rotated = null;
		// The stream is closed on every exit, including the early return for zero pages.
		try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
			if (iis == null) {
				throw new IOException("Konnte Datei nicht laden: " + file);
			}
			ImageDecoder decoder = null;
			// The page count comes from a separate decoder whose own stream is closed in finally,
			// independent of the ImageIO stream.
			try {
				decoder = ImageCodec.createImageDecoder("tiff", file, null);
				pageCount = decoder.getNumPages();
			} finally {
				if (decoder != null) {
					SeekableStream inputStream = decoder.getInputStream();
					if (inputStream != null)
						inputStream.close();
				}
			}
			// A file without pages yields no ImageInfo; the outer finally still disposes the
			// reader.
			if (pageCount == 0)
				return null;
			reader.setInput(iis);

			// Only the first image's metadata is examined.
			IIOMetadata imageMetadata = reader.getImageMetadata(0);
			if (imageMetadata != null) {
				TIFFDirectory tiffDirectory = TIFFDirectory.createFromMetadata(imageMetadata);
				TIFFField[] fields = tiffDirectory.getTIFFFields();

				Integer resolutionUnit = null;
				String xResolutionStr = null, yResolutionStr = null;
				for (TIFFField field : fields) {
					String fieldname = field.getTag().getName();

					String value;
					try {
						// Fields without values, and fields whose first value cannot be read as a
						// string, are skipped.
						if (field.getCount() == 0) {
							continue;
						}
						value = field.getValueAsString(0);
					} catch (ClassCastException e) {
						continue;
					}
					if (fieldname.equals("BitsPerSample")) {
						bitsPerSample = parseInt(value);
					} else if (fieldname.equals("Compression")) {
						compression = parseInt(value);
					} else if (fieldname.equals("SamplesPerPixel")) {
						samplesPerPixel = parseInt(value);
					} else if (fieldname.equals("XResolution")) {
						xResolutionStr = value;
					} else if (fieldname.equals("YResolution")) {
						yResolutionStr = value;
					} else if (fieldname.equals("ResolutionUnit")) {
						resolutionUnit = parseInt(value);
					} else if (fieldname.equals("Orientation")) {
						// In the TIFF standard, orientation 3 means the image is turned by 180
						// degrees; any other value gives false, and a missing tag leaves null.
						rotated = value.equals(String.valueOf(3));
					}
				}
				// A ResolutionUnit of 2, or none, means per inch, and the values are used as they
				// are; 3 scales them by UnitConverter.scaleFor. Any other unit keeps the factor at
				// 0, so the resolution stays -1 and is estimated below.
				float resolutionUnitInCM = 0f;
				if (resolutionUnit == null || resolutionUnit == 2) {
					resolutionUnitInCM = 1.0f;
				} else if (resolutionUnit == 3) {
					resolutionUnitInCM = UnitConverter.scaleFor(1.0f);
				}
				// Both ratios must be present; with only one, the resolution is estimated from the
				// pixel size.
				if (resolutionUnitInCM > 0 && xResolutionStr != null && yResolutionStr != null) {
					xResolution = parseRatio(xResolutionStr, resolutionUnitInCM);
					yResolution = parseRatio(yResolutionStr, resolutionUnitInCM);
				}
			}
			// Also reached when parseRatio rejected the x value. For example, 2480 x 3508 pixels
			// gives 299 x 300, which passes the 300 dpi check because only values below 299 fail.
			if (xResolution < 0) {
				// retrieve resolution based on size, assuming an A4 page (in inches)
				int width = reader.getWidth(0), height = reader.getHeight(0);
				float computedHor = 8.267716f;
				float computedVert = 11.692914f;
				xResolution = (int) (width / computedHor);
				yResolution = (int) (height / computedVert);
				exact = false;
			}
		} catch (Throwable ex) {
			LOGGER.log(Level.SEVERE, "While reading image info", ex);
		} finally {
			reader.dispose();
		}

		StringBuilder errorBuffer = new StringBuilder();
		// Messages accumulate, so one file can report several problems at once.
		if (pageCount > 1)
			errorBuffer.append(Messages.getString("tiffimageprop.er.multipage"));
		// A missing Compression tag (-1) is not checked; the accepted codes are those listed in
		// Compression.
		if (compression >= 0 && compression != 1
				&& compression != 2
				&& compression != 3
				&& compression != 4
				&& compression != 5
				&& compression != 32773)
			errorBuffer.append(Messages.getString("tiffimageprop.er.wrong.compression"));
		if (!skipResolutionCheck) {
			int needed = 300;
			if (requires450Dpi) {
				needed = 450;
			}
			// Resolutions of 10 or less are not judged, and one dpi below the minimum is
			// tolerated: with 300 needed, 299 passes and 298 fails.
			if ((xResolution > 10 && xResolution < needed - 1) || (yResolution > 10 && yResolution < needed - 1)) {
				// Reports the failing axis: x 300 and y 200 reports 200.
				int insufficientResolution = xResolution >= needed ? yResolution : xResolution;
				if (exact)
					errorBuffer.append(Messages.getString("imageprop.er.low.resolution", insufficientResolution));
				else
					errorBuffer.append(Messages.getString("imageprop.er.low.resolution.notexact", insufficientResolution));

				if (requires450Dpi) {
					errorBuffer.append(Messages.getString("imageprop.er.min.resolution.450dpi"));
				} else {
					errorBuffer.append(Messages.getString("imageprop.er.min.resolution"));
				}
			} else if (xResolution > 700 || yResolution > 700) {
				if (exact)
					errorBuffer.append(Messages.getString("imageprop.er.high.resolution", Math.max(xResolution, yResolution)));
				else
					errorBuffer.append(Messages.getString("imageprop.er.high.resolution.notexact", Math.max(xResolution, yResolution)));
			}
		}

		String errorMessage = null;
		if (errorBuffer.length() > 0)
			errorMessage = errorBuffer.toString().trim();

		return new ImageInfo(pageCount, bitsPerSample, samplesPerPixel, exact,
				xResolution, yResolution, Compression.fromCode(compression),
				rotated, errorMessage);
	}

	/**
	 * Turns a TIFF rational such as "600/2" into 300 times the unit factor, rounded. A negative or
	 * unparseable numerator, or a denominator of 0 or less, gives -1.
	 */
	private static int parseRatio(String ratio, float unit) {
		// The first regex drops everything from the first slash on; the second drops everything up
		// to the last slash.
		int numerator = parseInt(ratio.replaceAll("/.*", ""));
		int denominator = parseInt(ratio.replaceAll(".*/", ""));
		if (numerator < 0 || denominator <= 0)
			return -1;
		double result = (double) (numerator * unit) / denominator;
		return (int) Math.round(result);
	}

	/**
	 * Unparseable text gives -1, the same marker used for an unread value.
	 */
	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public ImageInfo getInfo() {
		return info;
	}
}
