/*
 * Kinds of layout rows, each marking whether it takes an answer. Only QUESTION, the three
 * selection types and BATTERY are answerable. Layout, heading and marker rows are not.
 */
package SourceFile;

public enum RowType {

	TITLE(false),
	SUB_HEADING(false),
	SCALE_HEADING(false),
	QUESTION(true),
	TUTOR_SELECT(true),
	DOZENT_SELECT(true),
	ITERATING_DOZENT_SELECT(true),
	SCALE_FOOTER(false),
	EXPLANATION(false),
	IMAGE_FULL_WIDTH(false),

	/**
	 * Manual page-break and distance markers, placed between question rows.
	 */
	MANUAL_PAPER_PAGE_BREAK(false),
	MANUAL_PAPER_DISTANCE(false),
	PERMUTATION_SELECTION(false),
	BLOCK_VALIDATION(false),
	/**
	 * Start of a block which must be kept together.
	 */
	KEEP_TOGETHER_BLOCK_START(false),
	KEEP_TOGETHER_BLOCK_END(false),

	COLUMNS_BLOCK_START(false),

	COLUMNS_BLOCK_END(false),

	BLOCK_START(false),
	BLOCK_END(false),
	/**
	 * Start and end markers come in pairs that bracket a filtered block.
	 */
	FILTERED_BLOCK_START(false),
	FILTERED_BLOCK_END(false),
	BATTERY(true),
	;

	private boolean answerable;

	RowType(boolean answerable) {
		this.answerable = answerable;
	}

	public boolean isAnswerable() {
		return answerable;
	}

}
