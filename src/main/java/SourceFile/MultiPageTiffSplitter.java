/*
 * Splits a multi-page TIFF into one single-page TIFF file per page, named after the output path.
 * processFile first rejects input whose compression is unknown, then opens an ImageIO stream and
 * obtains a TIFF reader from ImageLoader. Before reading, it requires that a TIFF writer of the
 * JDK's TIFFImageWriter class is registered. Each page is then written through TiffWriter along
 * with its own metadata. IOExceptions are wrapped in a DataException.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;

/**
 * Splits all pages of a multi-page TIFF file into individual single-page TIFF
 * files.
 * Each output file is suffixed by its formatted page number. Input files whose
 * compression cannot be determined are rejected.
 */
public class MultiPageTiffSplitter implements ScanPreprocessStep {
	private static final Logger logger = Logger.getLogger(MultiPageTiffSplitter.class.getName());

	@Override
	public void processFile(String input, String output) throws DataException {
		if (input == null) {
			throw new IllegalArgumentException("Kein Input-Dateiname angegeben.");
		}

		// A null source or null info skips this check; only an info reporting a null compression
		// is rejected.
		ImageInfoSource source = ImageInfoSource.create(new File(input), true, false);
		if (source != null) {
			ImageInfo info = source.getInfo();
			if (info != null && info.getCompression() == null) {
				throw new DetailedException(Messages.getString("splitmultipagetiff.er.not.supported.compression", new Object[0]));
			}
		}

		try (ImageInputStream iis = ImageIO.createImageInputStream(new File(input))) {
			// A null stream means ImageIO found no stream provider for the file; an empty file is
			// refused the same way.
			if (iis == null || iis.length() == 0) {
				throw new IOException("Image file format not supported by ImageIO: " + input);
			}

			// look for a TIFF reader
			ImageReader reader = ImageLoader.findTiffReader();
			if (reader == null) {
				throw new IOException("Image file format not supported by ImageIO: " + input);
			}

			Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("TIFF");
			ImageWriter iw = null;
			// The loop keeps scanning after a match, so when several writers share the class name,
			// the last one is kept.
			while (iter.hasNext()) {
				ImageWriter writer = iter.next();
				if (writer.getClass().getName().equals("com.sun.imageio.plugins.tiff.TIFFImageWriter")) {
					iw = writer;
				}
			}

			if (iw == null) {
				throw new DataException("No encoder found.");
			}

			// find out the name of the file without its extension
			String outputWithoutExtension = FileSelector.removeExtension(output);

			reader.setInput(iis);
			// Passing true lets the reader scan the whole file to count its pages.
			int numImages = reader.getNumImages(true);
			for (int i = 0; i < numImages; i++) {
				BufferedImage image = reader.read(i);
				// Page index i, formatted by Stuff's number format, follows an underscore after
				// the extension-less output name; each page carries the metadata the reader
				// reports for it.
				TiffWriter.writeTiffWithMetadata(image, Stuff
						.prepareOutputFile(new File(outputWithoutExtension + "_" + Stuff.getNumberFormat().format(i) + ".tif")), reader
								.getImageMetadata(i));
			}
			reader.dispose();
		} catch (IOException e) {
			throw new DataException("Konnte Bilddatei nicht schreiben.", e);
		}
	}

	@Override
	public String getStepName() {
		return "Multi-Page-TIFF-Datei aufteilen";
	}
}
