package SourceFile;

/**
 * A factory for a QuestionView corresponding to a SurveyItem2.
 */
public abstract class ViewFactory2 {
	/**
	 * Erzeuge eine passende Ansicht für ein beliebiges Item
	 * 
	 * @param item
	 *            das zu verwendende SurveyItem2
	 * @param questionnaire
	 *           questionnaire that the item belongs to
	 * @return neue {@link QuestionView} für das gegebene Item, oder null
	 */
	public QuestionView createView(SurveyItem2 item, Questionnaire2 questionnaire) {
		// TextItem is checked before the question types, so an object matching several of them
		// gets a tag view.
		if (item instanceof TextItem) {
			return createTagView((TextItem)item);
		} else if (item instanceof Question2) {
			final QuestionPanel4 questionView = createQuestionView((Question2)item, questionnaire);
			if (questionView != null) {
				// build runs only on non-null views; subclasses may return null for unsupported
				// questions.
				questionView.build();
			}
			return questionView;
		} else if (item instanceof FreeTextQuestion2) {
			return createGroupView((FreeTextQuestion2)item, questionnaire);
		} else {
			// Items of any other type get no view, and callers must accept null.
			return null;
		}
	}

	/**
	 * Create a question view for a question.
	 * 
	 * @param question
	 *            the question the return value belongs to
	 * @param questionnaire
	 *            questionnaire that the question belongs to
	 * @return a QuestionView corresponding to this question
	 */
	protected abstract QuestionPanel4 createQuestionView(Question2 question, Questionnaire2 questionnaire);

	/**
	 * Create a question view for a free text question (i.e. a question where only the given comments should be
	 * displayed).
	 * 
	 * @param group
	 *            the free text question
	 * @param questionnaire
	 *            questionnaire where the question belongs to
	 * @return a panel which shows the free text comments
	 */
	protected GivenCommentsPanel createGroupView(FreeTextQuestion2 group,
	                                             Questionnaire2 questionnaire) {
		// Free-text panels show the questionnaire evaluator's comments.
		return new GivenCommentsPanel(group, questionnaire.getEvaluator());
	}

	/**
	 * Erzeuge eine neue Ansicht für einfache Texte.
	 *
	 * @param tagItem
	 *            das Text-Item, für das die Ansicht erzeugt wird
	 * @return a QuestionView for the tag
	 */
	protected QuestionView createTagView(TextItem tagItem) {
		return new HeadingPanel(
			tagItem);
	}

	/**
	 * @return whether creating views is supported
	 */
	public abstract boolean isSupported();

	/**
	 * @param flag
	 * 		flag to be checked
	 * @return whether a flag is supported by the question view
	 */
	public abstract boolean supportsFlag(String flag);
}
