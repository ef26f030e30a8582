/*
 * Callbacks from ViewNavigator when the page changes and when a document opens or closes.
 */
package SourceFile;

public interface NavigationListener {
	void pageChanged(QuestionPanel2 current, QuestionPanel2 previous, boolean back);

	void documentOpened(QuestionnaireFilter document);

	void documentClosed(QuestionnaireFilter document);
}
