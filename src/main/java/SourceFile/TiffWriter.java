/*
 * Writes one image to a TIFF file through the JDK TIFF writer plugin. writeTiff uses CCITT T.6
 * compression and the writer's default metadata. writeTiffWithMetadata takes its parameters from
 * TiffWriteParams.forImage and carries the resolution fields of the given metadata. Both go
 * through writeTiffInternal, which picks the writer, builds merged metadata when some is given,
 * and writes a one-image sequence, closing the stream even on failure.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

public class TiffWriter {
	public static final Logger log = Logger.getLogger(TiffWriter.class.getName());

	public static void writeTiff(RenderedImage image, File outfile) throws IOException {
		TiffWriteParams params = new TiffWriteParams(Locale.getDefault());
		params.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// CCITT T.6 is a bilevel compression, so this path suits one-bit images.
		params.setCompressionType("CCITT T.6");

		writeTiffInternal(image, outfile, params, null);
	}

	public static void writeTiffWithMetadata(RenderedImage image, File outfile, IIOMetadata metadata)
			throws IOException {
		writeTiffInternal(image, outfile, TiffWriteParams.forImage(image), metadata);
	}

	private static void writeTiffInternal(RenderedImage image, File outfile, TiffWriteParams params,
			IIOMetadata metadata) throws IOException {
		/*
		 * Use the Sun TIFF writer; the last matching writer wins.
		 */
		ImageWriter writer = null;
		Iterator it = ImageIO.getImageWritersByFormatName("TIFF");
		while (it.hasNext()) {
			ImageWriter current = (ImageWriter) it.next();
			if (current.getClass().getName().equals("com.sun.imageio.plugins.tiff.TIFFImageWriter")) {
				writer = current;
			}
		}
		// Without a matching plugin, an IOException is thrown before any file is opened.
		if (writer == null) {
			throw new IOException("Konnte Datei nicht schreiben: " + outfile);
		}

		// Write the image to a TIFF file
		ImageOutputStream ios = null;
		try {
			IIOMetadata writeMetadata = null;
			if (metadata != null) {
				writeMetadata = mergeMetadata(writer, params, metadata);
			}

			// With null metadata, the writer uses its own defaults.
			IIOImage imageIIO = new IIOImage(image, null, writeMetadata);

			ios = ImageIO.createImageOutputStream(outfile);
			// createImageOutputStream returns null when no stream provider handles the file, and
			// that case is turned into an IOException.
			if (ios == null) {
				throw new IOException("Konnte Bilddatei nicht schreiben: " + outfile);
			}
			writer.setOutput(ios);
			// These calls must run in this order. writeToSequence throws IllegalStateException
			// unless prepareWriteSequence came first, and endWriteSequence completes the file.
			writer.prepareWriteSequence(null);
			writer.writeToSequence(imageIIO, params);
			writer.endWriteSequence();
		} finally {
			// Close ImageOutputStream to release resources
			if (ios != null) {
				ios.close();
			}
		}
	}

	/**
	 * Merge the resolution fields of the given metadata into a copy of the
	 * default image metadata and set the software tag.
	 * 
	 * @param writer
	 *            the writer
	 * @param params
	 *            the write parameters
	 * @param metadata
	 *            the metadata to merge with the default image metadata
	 * @return a merged copy with the relevant metadata included
	 */
	private static IIOMetadata mergeMetadata(ImageWriter writer, ImageWriteParam params, IIOMetadata metadata)
			throws IIOInvalidTreeException {
		// createFromMetadata throws IIOInvalidTreeException when the metadata cannot be read as a
		// TIFF tree. The writer's default metadata for these params is the base, and only the
		// resolution fields are copied from the input; all other input fields are dropped.
		TIFFDirectory metadataDirectory = TIFFDirectory.createFromMetadata(metadata);
		TIFFDirectory writeTiffDirectory = TIFFDirectory.createFromMetadata(
				writer.getDefaultImageMetadata(params.getDestinationType(), params));

		TIFFField xResField = metadataDirectory.getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION);
		if (xResField != null) {
			writeTiffDirectory.addTIFFField(xResField);
		}
		TIFFField yResField = metadataDirectory.getTIFFField(BaselineTIFFTagSet.TAG_Y_RESOLUTION);
		if (yResField != null) {
			writeTiffDirectory.addTIFFField(yResField);
		}
		TIFFField resUnitField = metadataDirectory.getTIFFField(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT);
		if (resUnitField != null) {
			writeTiffDirectory.addTIFFField(resUnitField);
		}

		// The type mask allows only ASCII data, and the field holds one string, the release
		// version.
		TIFFTag softwareTag = new TIFFTag("Software", BaselineTIFFTagSet.TAG_SOFTWARE, 1 << TIFFTag.TIFF_ASCII);
		writeTiffDirectory
				.addTIFFField(new TIFFField(softwareTag, TIFFTag.TIFF_ASCII, 1, new String[] { Initializer.getReleaseVersion() }));

		return writeTiffDirectory.getAsMetadata();
	}
}
