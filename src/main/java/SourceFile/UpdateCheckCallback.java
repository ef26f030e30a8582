/*
 * Handles the end of an update check with four outcomes. It reports a failure text, says the
 * version is current, explains the manual download on macOS, or otherwise opens the update dialog
 * with follow-up callbacks.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

class UpdateCheckCallback implements ActionFinishedListener {

	final UpdateHandler updateTask;
	final DatabaseWindow owner;

	UpdateCheckCallback(DatabaseWindow window, UpdateHandler task) {
		owner = window;
		updateTask = task;
	}

	@Override
	public void actionFinished() {
		String description = updateTask.getDescription();
		// A non-null description means the check failed.
		if (description != null) {
			//here, we report the failure explicitly to the user:
			GuiFactory.showErrorDialog(HtmlTags.wrapHtml(
					Messages.getString("filedbmain.er.version.check.failure", description)));
		} else if (updateTask.isEnabled()) {
			// isEnabled() returning true is treated as no update being needed.
			GuiFactory.showTitledDialog(
					Messages.getString("filedbupdate.ti"),
					Messages.getString("filedbupdate.in.already.current")
			);
		} else if (DesktopIntegration.isMac()) {
			// The message points to the page from getSpecialPerspectivesTitle, or to a fixed
			// fallback address when that returns null.
			String ttpage = owner.getSpecialPerspectivesTitle();
			StringBuilder msg = new StringBuilder();
			msg.append(Messages.getString("filedbupdate.in.auto.update.unavailable.os"));
			if (ttpage == null) {
				ttpage = "https://www.softwarehouse.example";
			}
			msg.append(Messages.getString("filedb.in.load.new.version.from", ttpage));
			SwingHelpers.showErrorDialog(Messages.getString("filedbupdate.ti.not.possible"), msg.toString());
		} else {
			// On other systems the update dialog gets the check's details and warnings, with
			// UpdateReceivedCallback on success and UpdateErrorHandler on failure.
			ActionFinishedListener listener = new UpdateReceivedCallback(this);
			ErrorListener errorListener = new UpdateErrorHandler(this);
			ActionRunner.execute(new UpdateAvailableDialog2(updateTask.getDetails(), updateTask.getWarnings(),
					listener, errorListener, null, AppFrame.getFrame()));
		}
	}
}
