/*
 * Maps a line count for a free-text answer area to one of seven labelled sizes and lists them all.
 * fromLines returns the constant whose count equals the value, FLEXIBLE for any other positive
 * value, and NONE for null, zero or negative input.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum AnswerSpace {
	NONE(Messages.getString("examfreetexteditor.space.co.nospace"), 0),
	SMALL(Messages.getString("examfreetexteditor.space.co.small"), 5),
	HALF_MIDDLE(Messages.getString("examfreetexteditor.space.co.half.middle"), 15),
	MIDDLE(Messages.getString("examfreetexteditor.space.co.halfpage"), 30),
	BIG(Messages.getString("examfreetexteditor.space.co.threequarterpage"), 45),
	REALLY_BIG(Messages.getString("examfreetexteditor.space.co.wholepage"), 68),
	FLEXIBLE(Messages.getString("examfreetexteditor.space.co.flexible"), 999);

	private String label;
	/**
	 * Stored as long so fromLines can compare it directly with the unboxed Long argument.
	 */
	private long lines;

	private AnswerSpace(String label, int lines) {
		this.label = label;
		this.lines = lines;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * @return the lines
	 */
	public long getLines() {
		return lines;
	}

	public static AnswerSpace fromLines(Long value) {
		if (value != null && value > 0) {
			for (AnswerSpace answerSpace : values()) {
				if (value == answerSpace.getLines()) {
					return answerSpace;
				}
			}
			// A positive count with no exact match, e.g. 20, falls back to FLEXIBLE rather than
			// the nearest size.
			return FLEXIBLE;
		}
		return NONE;
	}

	public static List<AnswerSpace> getAll() {
		List<AnswerSpace> spaces = new ArrayList<AnswerSpace>();
		// Returns a new modifiable list in declaration order, so callers may change it without
		// touching the enum.
		Collections.addAll(spaces, values());
		return spaces;
	}

}
