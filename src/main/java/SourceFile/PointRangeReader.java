/*
 * Reads a min/max range from a data file as two "label: value" lines into a Point.
 */
package SourceFile;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;

public class PointRangeReader extends DatafileLoader {
	@Override
	Point readPosition(Question2 question, BufferedReader in) throws IOException {
		/*
		 * Two lines of the form "<label>: <int>",
		 * first the minimum, then the maximum.
		 */
		String strMin = in.readLine();
		// Null input, from end of stream, fails at indexOf.
		LOGGER.log(Level.FINE, "readNumberMinMax V2, line: "+strMin);
		int posValueStart = strMin.indexOf(':');
		// Skips the colon and one following space. For "Min: 1" the colon is at 3, so parsing
		// starts at index 5 and yields 1.
		int iMin = Integer.parseInt(strMin.substring(posValueStart+2, strMin.length()));
		String strMax = in.readLine();
		LOGGER.log(Level.FINE, "readNumberMinMax V2, line: "+strMax);
		posValueStart = strMax.indexOf(':');
		int iMax = Integer.parseInt(strMax.substring(posValueStart+2, strMax.length()));
		// x holds the minimum and y the maximum.
		return new Point(iMin, iMax);
	}
}
