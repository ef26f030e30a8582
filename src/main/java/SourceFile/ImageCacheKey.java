/*
 * Cache key for one rendered page: the page index plus the pixel size, and equals compares both.
 * hashCode shifts the size's hash left six bits and ORs in the index.
 */
package SourceFile;

import java.awt.Dimension;

class ImageCacheKey {

	private int index;
	private Dimension size;

	/**
	 * Konstruktor.
	 */
	public ImageCacheKey(final PdfPreview pdfPreview, final int index, final Dimension size) {
		this.index = index;
		this.size = size;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return (size.hashCode() << 6) | index;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		return obj instanceof ImageCacheKey && index == ((ImageCacheKey) obj).index
				&& size.equals(((ImageCacheKey) obj).size);
	}
}
