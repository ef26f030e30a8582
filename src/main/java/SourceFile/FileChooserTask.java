/*
 * Wraps showSaveDialog in a Runnable, so chooseFile can run it on the event dispatch thread and
 * read the returned option afterwards.
 */
package SourceFile;

class FileChooserTask implements Runnable {

	private final ApprovingFileChooser dialog;
	private int result;
	final DatabaseWindow owner;

	FileChooserTask(DatabaseWindow window, ApprovingFileChooser fileChooser) {
		owner = window;
		dialog = fileChooser;
	}

	@Override
	public void run() {
		result = dialog.showSaveDialog(owner);
	}

	int getResult() {
		return result;
	}
}
