package SourceFile;

public enum AnswerTypeMode {

	/**
	 * Neither a new answer type is drawn nor one is being edited.
	 */
	DEFAULT,

	/**
	 * A new answer type is drawn.
	 */
	NEW_ANSWER_TYPE,

	/**
	 * The currently dragged answer type is in change.
	 */
	EDIT_ANSWER_TYPE
	;

}
