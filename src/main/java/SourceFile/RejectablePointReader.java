/*
 * Reads an option list and returns its first and last values as a range. A trailing reject option
 * is stripped first, and the question is marked hidden.
 */
package SourceFile;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;

public class RejectablePointReader extends DatafileLoader {
	@Override
	Point readPosition(Question2 question, BufferedReader in) throws IOException {
		String OwDfirstLine = in.readLine();
		LOGGER.log(Level.FINE, OwDfirstLine);
		ValueLabelPair valueLabels = readOptions(OwDfirstLine, in);

		// At least one option is required; an empty list fails here. The last entry is removed
		// only when both its name is "reject" and its value is -99.
		if(valueLabels.names.get(valueLabels.names.size()-1).equals("reject") &&
				valueLabels.values.get(valueLabels.values.size()-1) == -99) {
			// Marking happens before removal, so the returned range never includes -99.
			question.setHidden2(true);
			valueLabels.names.remove(valueLabels.names.size()-1);
			valueLabels.values.remove(valueLabels.values.size()-1);
		}

		// Range uses list order, not the numeric min and max; values [1,2,3,-99 reject] give
		// (1,3).
		Integer valueMin = valueLabels.values.get(0);
		Integer valueMax = valueLabels.values.get(valueLabels.values.size()-1);

		return new Point(valueMin, valueMax);
	}

	@Override
	int getValueOffset(Question2 question) {
		// Offset derived from the question's sort order, e.g. sort order 3 gives 2.
		return question.getSortOrder() - 1;
	}
}
