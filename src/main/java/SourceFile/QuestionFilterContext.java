package SourceFile;

import org.jetbrains.annotations.Nullable;

/**
 * Provides the context for a question filter to determine the seperate questionnaire's Stepmode
 */
 class QuestionFilterContext extends OnlineSurveyRule {
	/**
	 * Kept so getMode reports the same channel as the owning filter.
	 */
	final QuestionnaireChannel group;

	/**
	 * The filter argument is not used; only the course and channel are taken.
	 */
	QuestionFilterContext( SecondaryQuestionFilter aSecondaryQuestionFilter, Course fragebogen, QuestionnaireChannel group) {
		super( fragebogen);
		this.group = group;
	}

	@Override
	protected @org.jetbrains.annotations.Nullable QuestionnaireChannel getMode() {
		return group;
	}

	// todo  eventuell für fileType?
}
