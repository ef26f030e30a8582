/*
 * Task that switches the window to the given project, posts a status message with its name,
 * refreshes the views and resets EventScope. It shows no progress dialog.
 */
package SourceFile;

class SwitchProjectTask extends ActionTask {

	final Evaluation project;
	final MainWindow window;

	SwitchProjectTask(MainWindow window, Evaluation db) {
		this.window = window;
		this.project = db;
	}

	@Override
	public void execute() {
		window.switchProject(project);
		MessageBus.dispatch(new StatusMessage("Zu Projekt " + window.project.getName() + " gewechselt."));
		window.refreshViews();
		EventScope.reset();
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
