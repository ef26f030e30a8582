/*
 * Keeps the current area locked in the database and watches for announced server shutdowns and for
 * other users' requests on that lock. run repeats one pass for as long as running is true. Each
 * pass renews the lock through LockDao and shows shutdown warnings or withdrawals. It then checks
 * for a concurrent lock on the area and either enqueues RequestTask, refreshes RequestDialog or
 * hides it. The static lock object guards area, lastLock and requester, which RequestDialog and
 * RequestTask also read and change. setRunning(true) must be called before run, because running
 * starts false and the loop would otherwise exit at once.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Ständiges Überprüfen ob sich mit der verbundenen Datenbank was getan hat: Shutdowns und Anfragen anderer User auf den Lock.
 */
public class LockMonitorThread implements Runnable {

	/** Lock for locking the DB and the local data. */
	static final Object lock = new Object();
	private static final Logger logger = Logger.getLogger(LockMonitorThread.class.getName());
	/** Value for the running state of the thread. */
	private boolean running;
	/** Letzter abgerufener Shutdown. */
	private ServerShutdown lastShutdown;
	/** Zuletzt gefundener Lock eines anderen Users. */
	ActionLogEntry lastLock;
	/** The Request Task. */
	private RequestTask requestTask;
	/** The request dialog. */
	private RequestDialog requestDialog;
	/** Name of the current requester. */
	String requester;
	/** Current area selected. */
	Area2 area;
	/** Whether this lock is global. */
	private boolean globalFlag;

	/**
	 * Ctor.
	 * @param area Area to lock.
	 * @param globalFlag Flag for global lock.
	 */
	public LockMonitorThread(Area2 area, boolean globalFlag) {
		// area is assigned before the dialog is created because RequestDialog.createContent reads
		// owner.area to choose its headline.
		this.area = area;
		this.globalFlag = globalFlag;
		requestDialog = new RequestDialog(this);
		requestTask = new RequestTask(this);
		// When the extend task finishes, the request dialog is run through ActionRunner so the
		// user sees the request that lastLock now describes.
		requestTask.setFinishedListener(() -> ActionRunner.execute(requestDialog));
	}

	/**
	 * Start with a new area.
	 * @param area Area to set.
	 */
	public void setArea(Area2 area) {
		// Taken under the shared lock so that a check pass in run never sees the area change
		// between its two LockDao queries.
		synchronized (lock) {
			this.area = area;
		}
	}

	@Override
	public void run() {
		// A failed step ends the thread by returning: lockDatabase also sets running to false,
		// while a shutdown reached at zero minutes returns without changing it.
		while (running) {
			//Lock DB
			if (!lockDatabase())
				return;

			//Display shutdown notices
			if (!showShutdownNotices())
				return;

			//Check concurrent lock
			int delay = 1000 * 60;
			// The lock is held across both queries and every update of lastLock, so RequestTask
			// and RequestDialog see a consistent lock.
			synchronized (lock) {
				ActionLogEntry concurrentLock = LockDao.getConcurrentLock(area);
				ActionLogEntry nonConcurrentLock = LockDao.getNonConcurrentLock(area);
				if (concurrentLock != null) {
					// A lock reported as both concurrent and non-concurrent is released, but it is
					// still handled as a request below.
					if (concurrentLock.equals(nonConcurrentLock)) {
						//The lock is also non-concurrent -> release it
						LockDao.releaseLock(concurrentLock.getUser(), concurrentLock.getEvaluationId(),
								concurrentLock.getArea().getNumber());
					}
					// While another user's lock exists, the poll interval drops from 60 seconds to
					// 10.
					delay = 1000 * 10;
					//This area is locked
					if (!concurrentLock.equals(lastLock)) { //This is a new lock -> ask
						// Only a lock that differs from lastLock enqueues RequestTask, so one
						// request starts the extend-then-show sequence once instead of on every
						// pass.
						ActionRunner.enqueueAction(requestTask);
					}
					lastLock = concurrentLock;
					// For a lock with a close time, the dialog's requester, message and remaining
					// time are refreshed on each pass.
					if (lastLock.hasCloseTime())
						requestDialog.doAction();
				} else {
					// When the lock disappears, the dialog is hidden only if a lock was being
					// tracked. Clearing lastLock makes a later lock count as new.
					if (lastLock != null)
						requestDialog.hideDialog();
					lastLock = null;
				}
			}

			//Wait 1 minute or 10 seconds if there is a lock
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// An interruption is only logged, and the loop goes on while running stays true.
				logger.log(Level.SEVERE, "InterruptedException: ", e);
			}
		}
	}

	/**
	 * Locks the current DB.
	 * @return True on success, false on fail.
	 */
	private boolean lockDatabase() {
		try {
			LockDao.lockCurrentArea(area, globalFlag);
			return true;
		} catch (LockException exception) {
			String header;
			String body;
			// The root area selects the global-area variant of every message key below.
			boolean root = area.equals(Area2.getRoot());
			if (root)
				header = Messages.getString("dblockthread.er.title.globalarea");
			else
				header = Messages.getString("dblockthread.er.title");
			if (exception.getCode() == LockErrorCode.LOCKED_BY_OTHER_USER) {
				// For a lock held by another user, the exception's number is looked up as a user
				// id to name the holder.
				User u = User.getById(exception.getNumber());
				if (root)
					body = Messages.getString("dblockthread.er.lockedbyotheruser.globalarea", u.getShortInfo());
				else
					body = Messages.getString("dblockthread.er.lockedbyotheruser", u.getShortInfo(), area.getName6());
			} else if (exception.getCode() == LockErrorCode.SQLEXCEPTION) {
				logger.log(Level.SEVERE, "SQLException while locking DB: ", exception.getSqlException());
				if (root)
					body = Messages.getString("dblockthread.er.sqlexception.globalarea");
				else
					body = Messages.getString("dblockthread.er.sqlexception", area.getName6());
			} else if (exception.getCode() == LockErrorCode.FORCED_LOGOUT) {
				// On a forced logout the request dialog is closed, and the message names the
				// requester last stored by RequestDialog.doAction.
				requestDialog.hideDialog();
				if (root)
					body = Messages.getString("dblockthread.er.requestnotdenied.globalarea", requester);
				else
					body = Messages.getString("dblockthread.er.requestnotdenied", requester, area.getName6());
			} else {
				// UNKNOWN_REASON is expected here. Any other unlisted code is logged in addition
				// to the message.
				if (exception.getCode() != LockErrorCode.UNKNOWN_REASON)
					logger.log(Level.SEVERE, "Weird. Should not happen, CouldNotLockReason is " + exception.getCode());
				if (root)
					body = Messages.getString("dblockthread.er.unknownreason.globalarea");
				else
					body = Messages.getString("dblockthread.er.unknownreason", area.getName6());
			}
			// After the failure is passed to FileOperation, the loop is stopped, and false makes
			// run return immediately.
			new FileOperation(header, body).run();
			running = false;
			return false;
		}
	}

	/**
	 * Show the shutdown notices.
	 * @return True on success, false on fail.
	 */
	private boolean showShutdownNotices() {
		ServerShutdown current = ServerShutdown.getNextShutdown();
		logger.log(Level.FINE, "Current: " + current);
		logger.log(Level.FINE, "LastShutdown: " + lastShutdown);
		// If no shutdown is announced now or before, there is nothing to show. If current is null
		// but lastShutdown is set, the shutdown was withdrawn, and the notice is built from
		// lastShutdown's values.
		if (current == null && lastShutdown == null)
			return true;
		else if (current == null) { //Widerruf => Anzeigen
			//Werte des Widerrufs
			Date start = lastShutdown.getStartTime();
			Date stop = lastShutdown.getEstimatedStopTime();
			String reason = lastShutdown.getReason();
			String contact = lastShutdown.getContact();

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm");
			StringBuilder html = new StringBuilder(Messages.getString("dblockthread.shutodwncancelled.head"));
			html.append(dateFormat.format(start));
			html.append("</td></tr>");
			html.append("<tr bgcolor=\"white\" valign=\"top\"><td>Grund:</td>");
			html.append("<td>");
			// Newlines in the reason become HTML breaks so that a multi-line reason renders on
			// separate lines.
			html.append(reason.replaceAll("\n", "<br/>"));
			html.append("</td></tr>");
			html.append("<tr bgcolor=\"gray\" fgcolor=\"white\"><td>Vorauss. wieder verfügbar ab:</td>");
			html.append("<td>");
			if (stop != null)
				html.append(dateFormat.format(stop));
			else
				html.append("n/a");
			html.append("</td></tr>");
			html.append("<tr bgcolor=\"white\"><td>Kontakt für Fragen:</td>");
			html.append("<td>");
			html.append(contact);
			html.append("</td></tr>");
			html.append("</table>");
			html.append("</html>");

			SwingHelpers.showFrameDialog("Widerruf", html.toString(), false, Application.getMainFrame());

			// Clearing lastShutdown makes the withdrawal notice appear only once.
			lastShutdown = null;
		} else { //Shutdown => Überprüfen
			logger.log(Level.FINE, "Minutes until shutdown: " + current.getMinutesUntilStart());
			// firstShow holds within the last 60 minutes for a shutdown not equal to lastShutdown.
			// It is computed before lastShutdown is filled in, so a newly seen shutdown 45 minutes
			// away is shown at once.
			boolean firstShow = current.getMinutesUntilStart() <= 60 && !current.equals(lastShutdown);
			if (lastShutdown == null)
				lastShutdown = current;
			logger.log(Level.FINE, "showFirstWarning: " + firstShow);
			// Scheduled warnings fire at 30 and 25 minutes, the only multiples of 5 from 25 to 30,
			// and on every pass from 3 minutes down.
			boolean showWarning = (current.getMinutesUntilStart() <= 30 && current.getMinutesUntilStart() % 5 == 0
					&& current.getMinutesUntilStart() >= 25) || (current.getMinutesUntilStart() <= 3);
			// A warning also fires once lastShutdown reports at least 5 more minutes than current,
			// for example 40 against 35. Showing it stores current as lastShutdown, which restarts
			// that count.
			showWarning |= lastShutdown.getMinutesUntilStart() - current.getMinutesUntilStart() >= 5;
			logger.log(Level.FINE, "showWarning: " + showWarning);
			if (firstShow || showWarning) { //Anzeigen
				//Werte des Shutdowns
				Date start = current.getStartTime();
				Date stop = current.getEstimatedStopTime();
				String reason = current.getReason();
				String contact = current.getContact();

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm");
				StringBuilder html = new StringBuilder("<html><h2>Achtung</h2>");
				// At 0 minutes the final text is used, at 1 to 3 the urgent one, and otherwise the
				// normal one with the minute count.
				if (current.getMinutesUntilStart() == 0)
					html.append(Messages.getString("dblockthread.warn.last"));
				else if (current.getMinutesUntilStart() <= 3)
					html.append(Messages.getString("dblockthread.warn.ultimate", current.getMinutesUntilStart()));
				else
					html.append(Messages.getString("dblockthread.warn.normal", current.getMinutesUntilStart()));
				html.append("<p>Weitere Informationen:</p>");
				html.append("<table><tr bgcolor=\"gray\" fgcolor=\"white\"><td>Nicht mehr verfügbar ab:</td>");
				html.append("<td>");
				html.append(dateFormat.format(start));
				html.append("</td></tr>");
				html.append("<tr bgcolor=\"white\" valign=\"top\"><td>Grund:</td>");
				html.append("<td>");
				html.append(reason.replaceAll("\n", "<br>"));
				html.append("</td></tr>");
				html.append("<tr bgcolor=\"gray\" fgcolor=\"white\"><td>Vor. wieder verfügbar ab:</td>");
				html.append("<td>");
				if (stop != null)
					html.append(dateFormat.format(stop));
				else
					html.append("n/a");
				html.append("</td></tr>");
				html.append("<tr bgcolor=\"white\"><td>Kontakt für Fragen:</td>");
				html.append("<td>");
				html.append(contact);
				html.append("</td></tr>");
				html.append("</table>");
				html.append("</html>");

				// At zero minutes the notice goes to FileOperation instead of a frame dialog, and
				// false ends run.
				if (current.getMinutesUntilStart() == 0) { //Shutdown soeben!
					new FileOperation("Programm wird geschlossen.", html.toString()).run();
					return false;
				} else {
					SwingHelpers.showFrameDialog(Messages.getString("dblockthread.warn.title", current.getMinutesUntilStart()),
							html.toString(), false, Application.getMainFrame());
					lastShutdown = current;
				}
			}
		}

		return true;
	}

	/**
	 * Set running state.
	 * @param running State to set.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
}
