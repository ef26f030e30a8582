/*
 * Image filter that makes white pixels transparent. A pixel whose RGB bits are all set gets alpha
 * 0 whatever its alpha was, so 0x80ffffff becomes 0x00ffffff; other pixels pass unchanged.
 */
package SourceFile;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

class WhiteMaskFilter extends RGBImageFilter {

	public int white;

/**
	 * Konstruktor.
	 */
	WhiteMaskFilter(PdfPreview pdfPreview) {
		super();
		white = Color.WHITE.getRGB() | 0xff000000;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.image.RGBImageFilter#filterRGB(int, int, int)
	 */
	@Override
	public final int filterRGB(final int x, final int y, final int rgb) {
		if ((rgb | 0xff000000) == white) {
			return 0x00ffffff & rgb;
		} else {
			return rgb;
		}
	}
}
