/*
 * Background thread that runs a save action once per interval of minutes, counted from
 * lastSaveTime. Each loop pass blocks while paused, then waits on the shared static lock until the
 * next due time and runs the action through ActionRunner.runAndWait once that time has passed.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Führt in einem gegebenen Abstand die Speicheraktion aus.
 *
 */
public class AutoSaveThread extends Thread {

	private static final Logger log = Logger.getLogger(AutoSaveThread.class.getName());
	long lastSaveTime = System.currentTimeMillis();
	static final Object lock = new Object();

	private ActionTask action;

	private boolean running = false;

	private boolean paused = false;

	private int intervalMinutes;

	public AutoSaveThread(ActionTask action, int intervalMinutes){
		super("AutoSave");
		this.action = action;
		this.intervalMinutes = intervalMinutes;
	}

	@Override
	public void run(){
		action.setFinishedListener(new TimestampListener(this));
		// running starts false, so setRunning(true) must come before start() or the loop ends at
		// once.
		while(running) {
			// Resuming needs a notify on lock after setPaused(false), since this wait has no
			// timeout.
			while(paused){
				synchronized (lock) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			long nextSaveAt = lastSaveTime + getIntervalMinutes()*60000L;
			// Example: interval 5 gives 300000 ms; lastSaveTime 1000 and now 100000 give sleepTime
			// 201000. The floor of 1 matters because wait(0) would wait with no timeout.
			long sleepTime = Math.max(1, nextSaveAt-System.currentTimeMillis());
			if(log.isLoggable(Level.FINE)) {
				 log.log(Level.FINE, "last save: "+lastSaveTime+"; nextSaveAt = "+nextSaveAt+"; sleepTime = "+sleepTime);
			}
			synchronized(lock) {
				try {
					lock.wait(sleepTime);
				} catch (InterruptedException e) {
				}
			}
			// An early wake-up before the due time only recomputes the wait.
			if(!paused && nextSaveAt < System.currentTimeMillis()) {
				ActionRunner.runAndWait(action);
			}
		}
	}

	public void executeAction() throws DataException {
		action.execute();
	}

	public void setRunning(boolean running){
		this.running = running;
	}

	/**
	 * @return the intervalMinutes
	 */
	int getIntervalMinutes() {
		return intervalMinutes;
	}

	public boolean isPaused() {
		return paused;
	}

	protected void setPaused(boolean paused) {
		this.paused =paused;
	}

}
