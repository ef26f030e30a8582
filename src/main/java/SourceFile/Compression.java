/*
 * Maps numeric TIFF compression codes to constants; fromCode returns null for any unlisted code,
 * such as -1 for a missing tag.
 */
package SourceFile;

/** Enum of known constants for TIFF compression */
public enum Compression {
	NO_COMPRESSION(1),
	CCITT_MOD_HUFFMAN_RLE(2),
	GROUP_3(3),
	GROUP_4(4),
	LZW(5),
	PACKBITS(32773);

	private int code;

	Compression(int code) {
		this.code = code;
	}

	public static Compression fromCode(int in) {
		for (Compression compression : Compression.values()) {
			if (compression.code == in)
				return compression;
		}
		return null;
	}
}
