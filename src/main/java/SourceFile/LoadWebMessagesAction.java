/*
 * Task that publishes page statistics for the current project and database, passing itself in,
 * with a delayed progress dialog.
 */
package SourceFile;

class LoadWebMessagesAction extends ActionTask {
	@Override
	public void execute() {
		PageMessages.publishPageStatistics(Application.getProject(), Application.getDatabase(), this);
	}

	@Override
	public String getName() {
		return "Lade Daten";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.DELAYED;
	}
}
