/*
 * Upload size limits for images, each with a display label that toString returns and a byte
 * threshold: 0, 102400 and 5242880.
 */
package SourceFile;

public enum ImageSizeLimit {

	NONE("Nie", 0), COMPRESSED("Nur komprimierte (<100KB)", 100 * 1024), ALL("Alle (<5MB)", 5 * 1024 * 1024);

	final String label;

	private final long bytes;

	private ImageSizeLimit(String label, long bytes) {
		this.label = label;
		this.bytes = bytes;
	}

	/**
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		return label;
	}

	/**
	 * @return the bytes
	 */
	public long getBytes() {
		return bytes;
	}
}
