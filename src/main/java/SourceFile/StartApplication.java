/*
 * Restarts the program flow for a user who is already logged in: initialize may show the main
 * frame, then start hands the user to the inherited login continuation.
 */
package SourceFile;

/**
 * Starts QuestorPro again inside the running program for a user who is already logged in, as
 * after closing a project: the progress frame is shown again and the login continues with the
 * area and project selection.
 */
public class StartApplication extends QuestorProApplication {

	/**
	 * Shows the progress frame, as the startup does for a program with a window frame.
	 */
	public void initialize() {
		// The frame is shown only for an interactive run with a window frame; otherwise nothing
		// happens.
		if (usesWindowFrame() && isInteractive()) {
			showMainFrame();
		}
	}

	/**
	 * Continues with the steps after the login for the given user.
	 */
	public void start(User user) {
		finishLogin(user);
	}
}
