/*
 * Drains an InputStream line by line, logging each line at FINE and collecting it in a buffer. As
 * a Runnable, run can drain the stream on its own thread; getOutput returns whatever has been
 * collected by then.
 */
package SourceFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A small utility class that consumes a stream of characters and stores them in
 * a string buffer.
 */
public class StreamGobbler implements Runnable {
	private static final Logger logger = Logger.getLogger(StreamGobbler.class.getName());
	private final InputStream stream;
	private final StringBuilder output;

	public StreamGobbler(InputStream stream) {
		this.stream = stream;
		this.output = new StringBuilder();
	}

	@Override
	public void run() {
		try (InputStreamReader isr = new InputStreamReader(stream);
				BufferedReader br = new BufferedReader(isr)) {

			String line;
			// Each line is stored with a \n appended, including a final line that had no
			// terminator.
			while ((line = br.readLine()) != null) {
				logger.log(Level.FINE, line);
				output.append(line).append("\n");
			}
		} catch (IOException ex) {
			// A read error ends the draining; the text read so far stays in the buffer.
			logger.log(Level.SEVERE, "error while gobbling", ex);
		}
	}

	public String getOutput() {
		return output.toString();
	}
}
