/*
 * Callbacks that QuestionnaireFilter sends when a question's selections change, a question is
 * added or removed, or editability flips.
 */
package SourceFile;

public interface QuestionnaireFilterListener {
	void onQuestionUpdated(QuestionnaireFilter filter, Question2 question);

	void onQuestionAdded(QuestionnaireFilter filter, Question2 question);

	void onQuestionRemoved(QuestionnaireFilter filter, Question2 question);

	void onEditableChanged(QuestionnaireFilter filter, boolean editable);
}
