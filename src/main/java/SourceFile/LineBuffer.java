/*
 * Collects text into lines of about 200 characters and writes it out with the chosen line
 * separator.
 */
package SourceFile;

import java.io.PrintWriter;

import org.jetbrains.annotations.NonNls;

public class LineBuffer {

	private StringBuilder buffer = new StringBuilder();

	public void append(@NonNls String line) {
		int lnl = buffer.lastIndexOf("\n");
		// Counts from the last break, so on an empty buffer lastIndexOf gives -1. For example, 150
		// buffered characters plus a 60-character line give 151 + 60 > 200, so a break comes
		// first. A longer single line is still added whole.
		if (buffer.length() - lnl + line.length() > 200) {
			newLine();
		}
		buffer.append(line);
	}

	public void newLine() {
		buffer.append("\n");
	}

	public void writeTo(PrintWriter writer, LineSeparator2 lineSeparator) {
		writer.print(buffer.toString().replaceAll(LineSeparator2.LF.getSeparator(), lineSeparator.getSeparator()));
		writer.print(lineSeparator.getSeparator());
	}

}
