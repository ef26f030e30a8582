/*
 * Holds image properties gathered by the info sources, plus an optional error message. Unknown
 * values are null, and getResolution returns a resolution only when it is exact and plausible.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

public class ImageInfo {
	private Integer pageCount;
	private Integer bitsPerSample;
	private Integer samplesPerPixel;
	private Integer xResolution;
	private Integer yResolution;
	private Compression compression;
	private Boolean rotated;
	private String message;
	private boolean resolutionExact;

	public ImageInfo(int pageCount, int bitsPerSample, int samplesPerPixel,
			boolean resolutionExact, int xResolution, int yResolution,
			Compression compression, Boolean rotated, String message) {
		this.resolutionExact = resolutionExact;
		// A -1 from the caller marks an unread value and is stored as null.
		this.pageCount = pageCount == -1 ? null : pageCount;
		this.bitsPerSample = bitsPerSample == -1 ? null : bitsPerSample;
		this.samplesPerPixel = samplesPerPixel == -1 ? null : samplesPerPixel;
		this.xResolution = xResolution == -1 ? null : xResolution;
		this.yResolution = yResolution == -1 ? null : yResolution;
		this.compression = compression;
		this.rotated = rotated;
		this.message = message;
	}

	/**
	 * Message-only form: every property is null and resolutionExact is false, so getResolution
	 * returns null.
	 */
	public ImageInfo(String message) {
		this.message = message;
	}

	/**
	 * Values are stored as given, without the -1 mapping of the full constructor.
	 */
	public ImageInfo(boolean resolutionExact, int xResolution,
			int yResolution, String message) {
		this.resolutionExact = resolutionExact;
		this.xResolution = xResolution;
		this.yResolution = yResolution;
		this.message = message;
	}

	@Nullable
	public Boolean isRotated() {
		return rotated;
	}

	public Integer getResolution() {
		// Only x is used: an exact 300 returns 300, while 720, 8 or any estimated value returns
		// null.
		if (resolutionExact && xResolution != null && xResolution > 10
				&& xResolution < 700)
			return xResolution;
		else
			return null;
	}

	public Compression getCompression() {
		return compression;
	}

	public String getMessage() {
		return message;
	}
}
