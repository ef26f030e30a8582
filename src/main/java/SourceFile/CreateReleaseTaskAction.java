/*
 * Action task that passes the dialog's update name, the picked release date as an Instant and the
 * current user's login name to ReleaseUpdateTask.releaseUpdate, and shows no progress dialog.
 */
package SourceFile;

class CreateReleaseTaskAction extends ActionTask {
	final ReleaseUpdateDialog dialog;

	CreateReleaseTaskAction(ReleaseUpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void execute() {
		ReleaseUpdateTask.releaseUpdate(dialog.updateName, dialog.releaseDate.getSelectedDate().toInstant(), Application.getUser().getLoginName());
	}

	@Override
	public String getName() {
		return "Aufgabe anlegen: Freigabe des Updates";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
