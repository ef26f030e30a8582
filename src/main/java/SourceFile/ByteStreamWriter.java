/*
 * Lets callers choose the Base64 direction with an int instead of a boolean and passes that choice
 * straight to the Commons Codec stream.
 */
package SourceFile;

import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64OutputStream;

/**
 * Writes the Base64 text of an embedded file, such as an image inside an imported questionnaire,
 * byte by byte into a stream. Mode 0 decodes the text into the file's bytes; any other mode
 * encodes bytes into Base64 text instead. Closing flushes the last block and closes the stream.
 */
public class ByteStreamWriter extends Base64OutputStream {

	public ByteStreamWriter(OutputStream out, int mode) {
		super(out, mode != 0);
	}
}
