/*
 * Runs a background loop that refreshes the lock for one file at a fixed pace until
 * setRunning(false) stops it.
 */
package SourceFile;

import java.io.File;
import java.util.logging.Logger;

public class AutoSaveTask implements Runnable {
    private static final Logger logger = Logger.getLogger(AutoSaveTask.class.getName());

    private File file;
    private int intervalMinutes;
    private boolean running = true;

    AutoSaveTask(File file, int intervalMinutes) {
        this.file = file;
        this.intervalMinutes = intervalMinutes;
    }

    /**
     * notifyAll wakes the waiting run loop, which then rechecks running, so a stop takes effect
     * without waiting out the interval.
     */
    public void setRunning(boolean running) {
        this.running = running;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public void run() {
        long safetyMarginMillis = 30 * 1000;
        long intervalMillis = intervalMinutes * 60 * 1000;
        // Waits 55% of the interval but at least 30 seconds: 10 minutes gives 330000 ms, and 0
        // minutes gives 30000 ms.
        long waitMillis = (long) (intervalMillis*0.55);
        if (waitMillis < safetyMarginMillis) waitMillis = safetyMarginMillis;
        while (running) {
            try {
                synchronized (this) {
                    wait(waitMillis);
                }
            } catch (InterruptedException e) {
            }
            // Checked again after waking, so a stop request does not cause one more lock refresh;
            // an interrupt only ends the wait early.
            if (!running) break;

            LockFileManager.createLock(file, intervalMinutes);
        }
    }
}
