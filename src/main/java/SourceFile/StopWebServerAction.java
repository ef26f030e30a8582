/*
 * Queued task that shuts down the embedded web server, reporting 75 percent progress in a single
 * progress dialog. Any failure is logged and rethrown as a RuntimeException carrying a localized
 * message.
 */
package SourceFile;

import java.util.logging.Level;

class StopWebServerAction extends ActionTask {

	StopWebServerAction(ApplicationExitHandler inApplicationExitHandler) {
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.SINGLE;
	}

	@Override
	public String getName() {
		return Messages.getString("filedb.in.stop.webserver");
	}

	@Override
	public void execute() {
		try {
			String s = Messages.getString("filedb.in.stopping.webserver");
			fireProgress(75, s, s);
			EmbeddedTomcatServer.shutdown();
		} catch (Throwable ex) {
			DatabaseWindow.logger.log(Level.SEVERE, "Could not stop web server", ex);
			throw new RuntimeException(Messages.getString("filedb.er.could.not.stop.webserver"), ex);
		}
	}
}
