/*
 * Filter listener that is also told when a filter changes as a whole.
 */
package SourceFile;

public interface GroupSelectionListener extends QuestionnaireFilterListener {

	void onChange( QuestionnaireFilter filter );

}
