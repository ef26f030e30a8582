/*
 * Wraps the JDK Base64 codec for byte arrays, strings and files, with optional line breaking when
 * encoding and lenient MIME decoding.
 */
package SourceFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Base64 encoding of bytes, strings and files.
 */
public class ByteEncoder {

	/**
	 * Option: break the encoded text into lines of {@link #MAX_LINE_LENGTH} characters.
	 */
	public static final int DO_BREAK_LINES = 8;

	private static final int MAX_LINE_LENGTH = 76;

	private ByteEncoder() {
	}

	public static String encode(byte[] source) {
		return Base64.getEncoder().encodeToString(source);
	}

	/**
	 * Encodes with the given options, such as {@link #DO_BREAK_LINES}.
	 */
	public static String encode(byte[] source, int options) throws IOException {
		String encoded = encode(source);
		if ((options & DO_BREAK_LINES) == 0) {
			return encoded;
		}
		// Reserves room for the text plus one newline per full line; e.g. 200 characters get 2
		// breaks, within the 200 + 2 + 1 reserved.
		StringBuilder sb = new StringBuilder(encoded.length() + encoded.length() / MAX_LINE_LENGTH + 1);
		for (int i = 0; i < encoded.length(); i += MAX_LINE_LENGTH) {
			// Breaks go only between lines, so the text never ends with a newline; e.g. 100
			// characters become 76, a newline, then 24.
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(encoded, i, Math.min(encoded.length(), i + MAX_LINE_LENGTH));
		}
		return sb.toString();
	}

	/**
	 * Decodes Base64 text; line breaks and other white space in it are ignored.
	 *
	 * @throws IOException if the text is not valid Base64
	 */
	public static byte[] decode(String s) throws IOException {
		try {
			// The MIME decoder skips characters outside the Base64 alphabet, so text from
			// encode(source, DO_BREAK_LINES) decodes without first removing its newlines.
			return Base64.getMimeDecoder().decode(s.getBytes(StandardCharsets.US_ASCII));
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid Base64 data", e);
		}
	}

	public static String encodeFile(String filename) throws IOException {
		return encode(Files.readAllBytes(new File(filename).toPath()));
	}

	public static void decodeToFile(String data, String filename) throws IOException {
		Files.write(new File(filename).toPath(), decode(data));
	}
}
