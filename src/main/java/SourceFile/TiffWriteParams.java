/*
 * Extends ImageWriteParam so that compression and tiling can be set on it, with the list of
 * compression types taken from the first TIFF writer that ImageIO finds. forImage also fixes the
 * destination type from an image.
 */
package SourceFile;

import java.awt.image.RenderedImage;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

/**
 * Write parameters for {@link TiffWriter}: like the installed TIFF writer's own parameters they
 * accept its compression types and tiling.
 */
public class TiffWriteParams extends ImageWriteParam {

	public TiffWriteParams(Locale locale) {
		super(locale);
		// ImageWriteParam leaves these flags false, and its compression and tiling setters then
		// throw UnsupportedOperationException.
		canWriteCompressed = true;
		canWriteTiles = true;
		compressionTypes = tiffCompressionTypes();
	}

	/**
	 * Parameters with the destination type of the given image and the writer's default
	 * compression; the default metadata that {@link TiffWriter} merges into is built for that
	 * type.
	 */
	public static TiffWriteParams forImage(RenderedImage image) {
		TiffWriteParams params = new TiffWriteParams(Locale.getDefault());
		// The specifier carries the image's colour and sample model, so the written type follows
		// the image.
		params.setDestinationType(ImageTypeSpecifier.createFromRenderedImage(image));
		return params;
	}

	private static String[] tiffCompressionTypes() {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("TIFF");
		// With no TIFF writer installed the list is empty, so no compression type can be chosen.
		if (!writers.hasNext()) {
			return new String[0];
		}
		return writers.next().getDefaultWriteParam().getCompressionTypes();
	}
}
