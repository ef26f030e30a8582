/*
 * Startup task that opens the chosen project in the application window and starts the lock thread
 * when main enables the role. It then begins background course loading and starts the frame before
 * handing it to main. It shows no progress dialog.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.util.logging.Level;

public class StartProgramTask extends ActionTask {

	final Application frame;
	final Evaluation project;
	final AreaRole session;
	final User config;
	final Main main;

	public StartProgramTask(Main main, Application frame, Evaluation project, AreaRole role, User config) {
		this.main = main;
		this.frame = frame;
		this.project = project;
		this.session = role;
		this.config = config;
	}

	@Override
	public void execute() {
		SwingHelpers.resetCentering();
		frame.openDatabase(project);
		if (main.isRoleEnabled(session)) {
			Main.LOG.log(Level.FINE, "Starting lock thread");
			LockDao.deleteOtherAreaLocks(config, Initializer.getClientId(), project.getArea().getNumber());
			Application.ensureDbLockThread();
		}
		// Course loading starts before the frame is started.
		Course.turboLoadInBackground(project);
		frame.start();
		main.startWithWindow(frame);
	}

	@Override
	public String getName() {
		return Messages.getString("main.in.starting.program"); //$NON-NLS-1$
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}
}
