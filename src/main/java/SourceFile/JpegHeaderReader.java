/*
 * Works in two steps that must be called in order. read copies the marker segments from the
 * stream, up to the start of scan or the end of image, into a byte array, and parse walks that
 * copy to set the format and the resolution fields. Before parse, the getters return
 * FORMAT_UNKNOWN and 0. The byte helpers read unsigned values from the copy in either byte order,
 * and setResolution turns both JFIF and EXIF results into dots per inch.
 */
package SourceFile;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the header of a JPEG file (all segments before the image data) and takes the image
 * resolution from it: from the JFIF segment, or from the EXIF segment when JFIF gives no unit.
 * Resolutions are in dots per inch; 0 means unknown.
 */
class JpegHeaderReader {
	/** {@link #getFormat()} value of a JPEG file. */
	static final int FORMAT_JPEG = 0;
	/** {@link #getFormat()} value of a file that does not start like a JPEG file. */
	static final int FORMAT_UNKNOWN = 1;

	private static final int SOI = 0xD8;
	private static final int SOS = 0xDA;
	private static final int EOI = 0xD9;
	private static final int APP0 = 0xE0;
	private static final int APP1 = 0xE1;

	/**
	 * Stays empty until read finds a start marker; parse then sees fewer than two bytes and
	 * reports FORMAT_UNKNOWN.
	 */
	private byte[] header = new byte[0];
	private int format = FORMAT_UNKNOWN;
	private int xResolution;
	private int yResolution;

	/**
	 * Reads the segments up to the start of the image data; they are kept for {@link #parse()}.
	 */
	public void read(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A stream that does not begin with 0xFF followed by SOI leaves the header empty, and the
		// bytes already consumed are not put back.
		if (data.read() != 0xFF || data.read() != SOI) {
			header = new byte[0];
			return;
		}
		out.write(0xFF);
		out.write(SOI);
		try {
			while (true) {
				int b = data.readUnsignedByte();
				// A byte other than 0xFF where a marker should start ends the copy, which keeps
				// the segments read so far.
				if (b != 0xFF) {
					break;
				}
				int marker = data.readUnsignedByte();
				// fill bytes before a marker
				while (marker == 0xFF) {
					marker = data.readUnsignedByte();
				}
				out.write(0xFF);
				out.write(marker);
				if (marker == SOS || marker == EOI) {
					break;
				}
				// The length counts its own two bytes, so a length of 16 means 14 bytes of content
				// follow, and a length below 2 gives an empty segment.
				int length = data.readUnsignedShort();
				byte[] segment = new byte[Math.max(0, length - 2)];
				data.readFully(segment);
				out.write(length >> 8);
				out.write(length & 0xFF);
				out.write(segment);
			}
		} catch (EOFException e) {
			// a truncated file keeps the segments read so far
		}
		header = out.toByteArray();
	}

	/**
	 * Interprets the segments read before: the format, and the resolution of JFIF or EXIF.
	 */
	public void parse() {
		format = FORMAT_UNKNOWN;
		xResolution = 0;
		yResolution = 0;
		if (header.length < 2 || u8(0) != 0xFF || u8(1) != SOI) {
			return;
		}
		format = FORMAT_JPEG;
		int pos = 2;
		while (pos + 4 <= header.length && u8(pos) == 0xFF) {
			int marker = u8(pos + 1);
			if (marker == SOS || marker == EOI) {
				break;
			}
			int length = (u8(pos + 2) << 8) | u8(pos + 3);
			int start = pos + 4;
			// A length that runs past the copy is cut at its end, so the parsers' range checks
			// against end stay within header.
			int end = Math.min(header.length, pos + 2 + length);
			// Once a segment has set xResolution, later APP0 and APP1 segments are skipped. A JFIF
			// segment with unit 0 leaves xResolution at 0, so an EXIF segment after it can still
			// apply.
			if (marker == APP0 && xResolution == 0) {
				parseJfif(start, end);
			} else if (marker == APP1 && xResolution == 0) {
				parseExif(start, end);
			}
			pos += 2 + length;
		}
	}

	/**
	 * JFIF: "JFIF\0", version (2 bytes), unit (0 none, 1 dots per inch, 2 dots per cm), X and Y
	 * density (2 bytes each).
	 */
	private void parseJfif(int start, int end) {
		if (end - start < 12 || !startsWith(start, "JFIF\0")) {
			return;
		}
		// Offsets count from after the length field: five bytes of identifier, two of version,
		// then the unit at 7. For example, unit 2 with an X density of 118 gives round(118 × 2.54)
		// = 300 dpi.
		int unit = u8(start + 7);
		int x = (u8(start + 8) << 8) | u8(start + 9);
		int y = (u8(start + 10) << 8) | u8(start + 11);
		setResolution(unit, x, y);
	}

	/**
	 * EXIF: "Exif\0\0" followed by a TIFF header; the first image directory holds the tags
	 * XResolution (0x011A), YResolution (0x011B) and ResolutionUnit (0x0128, 2 inch, 3 cm).
	 */
	private void parseExif(int start, int end) {
		if (end - start < 14 || !startsWith(start, "Exif\0\0")) {
			return;
		}
		int tiff = start + 6;
		// The TIFF header begins with its byte order mark, where 'I' means little-endian; anything
		// else is read as big-endian.
		boolean little = u8(tiff) == 'I';
		int ifd = tiff + (int) u32(tiff + 4, little);
		if (ifd + 2 > end) {
			return;
		}
		int count = u16(ifd, little);
		double x = 0;
		double y = 0;
		// Without a ResolutionUnit tag, the unit stays at 2, which is inch.
		int unit = 2;
		for (int i = 0; i < count; i++) {
			int entry = ifd + 2 + i * 12;
			if (entry + 12 > end) {
				break;
			}
			int tag = u16(entry, little);
			if (tag == 0x011A || tag == 0x011B) {
				// The tag's value is an offset from the TIFF header to a rational made of two
				// 32-bit numbers. For example, 72 over 1 gives 72, and a denominator of 0 gives 0.
				int value = tiff + (int) u32(entry + 8, little);
				if (value + 8 > end) {
					continue;
				}
				long denominator = u32(value + 4, little);
				double resolution = denominator == 0 ? 0 : (double) u32(value, little) / denominator;
				if (tag == 0x011A) {
					x = resolution;
				} else {
					y = resolution;
				}
			} else if (tag == 0x0128) {
				unit = u16(entry + 8, little);
			}
		}
		// EXIF units are 2 for inch and 3 for centimetre; JFIF counts them as 1 and 2
		setResolution(unit - 1, (int) Math.round(x), (int) Math.round(y));
	}

	private void setResolution(int unit, int x, int y) {
		if (unit == 1) {
			xResolution = x;
			yResolution = y;
		} else if (unit == 2) {
			xResolution = (int) Math.round(x * 2.54);
			yResolution = (int) Math.round(y * 2.54);
		}
	}

	private boolean startsWith(int pos, String text) {
		for (int i = 0; i < text.length(); i++) {
			if (pos + i >= header.length || u8(pos + i) != text.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private int u8(int pos) {
		return header[pos] & 0xFF;
	}

	private int u16(int pos, boolean little) {
		return little ? u8(pos) | (u8(pos + 1) << 8) : (u8(pos) << 8) | u8(pos + 1);
	}

	private long u32(int pos, boolean little) {
		long high = u16(little ? pos + 2 : pos, little);
		long low = u16(little ? pos : pos + 2, little);
		return (high << 16) | low;
	}

	/**
	 * @return {@link #FORMAT_JPEG} for a JPEG file, else {@link #FORMAT_UNKNOWN}
	 */
	public int getFormat() {
		return format;
	}

	/**
	 * @return the horizontal resolution in dots per inch, 0 if unknown
	 */
	public int getXResolution() {
		return xResolution;
	}

	/**
	 * @return the vertical resolution in dots per inch, 0 if unknown
	 */
	public int getYResolution() {
		return yResolution;
	}
}
