/*
 * Keeps the task and the text from construction, and on finish opens an error dialog titled with
 * the task's current name.
 */
package SourceFile;

/**
 * Shows a task's error text in a dialog once the task has finished.
 */
class ErrorMessageListener implements ActionFinishedListener {
	final ActionTask task;
	final String text;

	ErrorMessageListener(ActionTask task, String text) {
		this.task = task;
		this.text = text;
	}

	@Override
	public void actionFinished() {
		SwingHelpers.showErrorDialog(task.getName(), text);
	}
}
