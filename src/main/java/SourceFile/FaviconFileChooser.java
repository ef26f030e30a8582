/*
 * File loader for one favicon size. It accepts only files with an image MIME type and rejects
 * images that are not square or whose side length differs from the owning panel's pixel size.
 */
package SourceFile;

import de.talvano.common.Language;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.Nullable;

class FaviconFileChooser extends SingleFileLoader {
	final FaviconSizePanel owner;

	FaviconFileChooser(FaviconSizePanel owner, LocalizedResourceStore action) {
		super(action);
		this.owner = owner;
	}

	@Nullable
	@Override
	protected File getDefaultFile(Language currentLanguage) {
		return null;
	}

	@Override
	protected String getHelpKey() {
		return "weblogo.dir";
	}

	@Override
	protected void chooseFile() {
		super.chooseFile();
	}

	@Override
	protected boolean isSupportedFormat(File file) {
		return MimeTypes.getImageMimeType(file) != null;
	}

	@Override
	protected String getFormatDescription() {
		return MimeTypes.getImageFormatDescription();
	}

	/**
	 * Returns an empty string when the image fits and a message otherwise. For a 64-pixel panel, a
	 * 32x32 image gets the "too small" text and a 64x48 image gets the "not square" text, because
	 * squareness is checked first. A read error returns the exception's localized message.
	 */
	@Override
	protected String validateFile(File f) {
		try {
			int actualSize = owner.size.getPixels();
			BufferedImage img = ImageIO.read(f);
			int width = img.getWidth();
			if (width != img.getHeight())
				return "Das ausgewählte Bild hat unterschiedliche Seitenlängen. Ein Favicon muss quadratisch sein.";
			if (width < actualSize)
				return "Das ausgewählte Bild ist zu klein. Die Seitenlänge muss " + actualSize + " Pixel betragen.";
			if (width > actualSize)
				return "Das ausgewählte Bild ist zu groß. Die Seitenlänge muss " + actualSize + " Pixel betragen.";
			return "";
		} catch (IOException e) {
			return e.getLocalizedMessage();
		}
	}
}
