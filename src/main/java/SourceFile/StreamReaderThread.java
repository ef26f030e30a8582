/*
 * Thread that reads a stream byte by byte until its end and appends each byte as a character to a
 * string buffer; getOutput returns whatever has been read so far.
 */
package SourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/*
 * A thread that collects everything read from a stream.
 */
class StreamReaderThread extends Thread {
	private InputStream stream;

	private StringWriter buffer;

	StreamReaderThread(InputStream stream) {
		this.stream = stream;
		buffer = new StringWriter();
	}

	@Override
	public void run() {
		int c;
		try {
			// An IOException ends reading without a report; the output keeps what was read before
			// it.
			while ((c = stream.read()) != -1) {
				buffer.write(c);
			}
		} catch (IOException e) { /* IGNORE */
		}
	}

	String getOutput() {
		return buffer.toString();
	}

}
