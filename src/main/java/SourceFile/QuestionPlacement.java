package SourceFile;

public enum QuestionPlacement {

	/**
	 * Default placement for rules.
	 */
	SEPARATE_QUESTIONS,

	/**
	 * Used by QuestionnaireRule.
	 */
	SECONDARY_QUESTIONS,

	IGNORE,
}
