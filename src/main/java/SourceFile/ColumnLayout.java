/*
 * Two table layouts. Each holds a stored key, a display label, whether question texts come first,
 * and column limits for answers and for questions. ANSWERS_IN_COLUMNS allows 12 answer columns and
 * unlimited question columns, and QUESTIONS_IN_COLUMNS is the reverse.
 */
package SourceFile;

import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

public enum ColumnLayout {
	ANSWERS_IN_COLUMNS("a_cols", "Antwortoptionen in den Spalten", false, 12, Integer.MAX_VALUE),
	QUESTIONS_IN_COLUMNS("q_cols", "Fragetexte in den Spalten", true, Integer.MAX_VALUE, 12);
	private static final Logger LOG = Logger.getLogger(ColumnLayout.class.getName());

	private String key, label;
	private boolean questionsLabelsFirst;
	private int answerColumns, questionColumns;


	ColumnLayout(@NonNls String key, String label, boolean questionsLabelsFirst, int answerColumns, int questionColumns) {
		this.key = key;
		this.label = label;
		this.questionsLabelsFirst = questionsLabelsFirst;
		this.answerColumns = answerColumns;
		this.questionColumns = questionColumns;
	}


	public String getKey() {
		return key;
	}

	/**
	 * Same as {@link #getKey()}: the code stored for the layout, which {@link #fromKey} reads.
	 */
	public String getCode() {
		return getKey();
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Returns the questionsLabelsFirst flag, which is true only for QUESTIONS_IN_COLUMNS.
	 */
	public boolean isQuestionsInColumns() {
		return questionsLabelsFirst;
	}

	public int getAnswerColumns() {
		return answerColumns;
	}

	public int getQuestionColumns() {
		return questionColumns;
	}

	/**
	 * Null gives null, while an unknown key such as "x" falls back to ANSWERS_IN_COLUMNS instead
	 * of failing.
	 */
	public static ColumnLayout fromKey(@NonNls String key) {
		if (key == null) {
			return null;
		} else {
			for (ColumnLayout c : values()) {
				if (c.getKey().equals(key)) {
					return c;
				}
			}
			return ANSWERS_IN_COLUMNS;
		}
	}
}
