/*
 * Focuses the panel's first answer field; queued with invokeLater whenever a new comment is shown.
 */
package SourceFile;

class FocusFirstFieldTask implements Runnable {

	final FreeTextCategorizePanel view;

	@Override
	public void run() {
		view.answerFields[0].requestFocusInWindow();
	}

	FocusFirstFieldTask(FreeTextCategorizePanel sender) {
		view = sender;
	}
}
