/*
 * Operations the main window offers to the rest of the program: a waiting state, showing, hiding
 * and updating questions, paging by grouping, question selection and saving state. As a
 * RootPaneContainer and MenuContainer, an implementation also exposes its root pane and menu
 * handling.
 */
package SourceFile;

import java.awt.MenuContainer;

import javax.swing.RootPaneContainer;

public interface MainWindow2 extends MenuContainer, RootPaneContainer {
	void setWaiting(boolean waiting);

	void showQuestion(SurveyItem2 selection);

	void clearView();

	void showPageAt(GroupingType grouping, int index);

	void hideQuestion(SurveyItem2 selection);

	void updateView();

	void updateQuestion(SurveyItem2 definition);

	/**
	 * Same as {@link #updateQuestion(SurveyItem2)}: shows the correlations of the question.
	 */
	default void refreshQuestion(SurveyItem2 question) {
		updateQuestion(question);
	}

	void selectQuestions(QuestionType4[] questionTypes, String title, QuestionSelectListener listener);

	void showStatus();

	void setPageView(Statement2 pageView);

	void saveState();
}
