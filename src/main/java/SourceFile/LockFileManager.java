/*
 * Manages a lock file whose first line holds an expiry time, compared against
 * System.currentTimeMillis. acquire creates the file if needed, reads its first line and refuses
 * with a localized message while that time lies in the future. Otherwise, or when the line is
 * missing or not a number, it queues a LockFileUpdateTask. On success it remembers the file, marks
 * it for deletion at exit and starts a background refresher thread; release stops that thread and
 * deletes the file.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LockFileManager {
    static final Logger log = Logger.getLogger(AutoSaveTask.class.getName());

    /**
     * Shared update task, created once and reused, so later calls keep the first file and
     * interval.
     */
    private static ActionTask lockAction;

    /**
     * Set by release; after that, createLock queues nothing.
     */
    private static boolean cancelled = false;
    private static AutoSaveTask refresher;

    private static File lockFile;

    /**
     * Returns null when the lock is taken and a localized error text otherwise; interval must be
     * at least 1.
     */
    public static String acquire(File lockFile, int interval) {
        if (lockFile == null)
            throw new IllegalArgumentException("lockFile must be non null");

        if (interval < 1)
            throw new IllegalArgumentException("interval must be at least 1 minute");

        if (!lockFile.exists()) {
            try {
                // createNewFile returns false if the file appeared after the existence check,
                // which is reported as a failure.
                if (!lockFile.createNewFile()) {
                    return Messages.getString("lockfile.could.not.create");
                }
            } catch (IOException e) {
                log.log(Level.SEVERE, "Konnte die Sperrdatei nicht anlegen", e);
                return Messages.getString("lockfile.could.not.create");
            }
        }

        try (BufferedReader r = Stuff.openReader(lockFile)) {
            String line = r.readLine();
            // An empty file counts as free.
            if (line == null) {
                createLock(lockFile, interval);
            } else {
                try {
                    Long i = Long.parseLong(line);
                    Long now = System.currentTimeMillis();
                    // Only a future expiry blocks; a past one is overwritten.
                    if (now < i) {
                        // Example: an expiry 150500 ms ahead gives 150 seconds, shown as 2 minutes
                        // because it is at least 119.
                        long diffSeconds = (i - now) / 1000;

                        String left = Messages.getString("lockfile.remaining.seconds", diffSeconds);

                        if (diffSeconds >= 119) {
                            left = Messages.getString("lockfile.remaining.minutes", diffSeconds / 60);
                        }

                        // When getSuppressDialogs is true, a confirm dialog decides and confirming
                        // takes over the lock; when it is false, the lock-found message is
                        // returned without asking.
                        if (!SwingHelpers.getSuppressDialogs() || !SwingHelpers.showConfirmDialog("Lockdatei ignorieren", "Wollen Sie die vorhandene Lock-Datei ignorieren?"))
                            return Messages.getString("lockfile.lock.found", left);
                    }

                    createLock(lockFile, interval);
                } catch (NumberFormatException e) {
                    createLock(lockFile, interval);
                    log.log(Level.SEVERE, "Could not read lock file. Creating new one.", e);
                }
            }
        } catch (FileNotFoundException e) {
            log.log(Level.SEVERE, "Could not find lock file", e);
            return Messages.getString("lockfile.er.could.not.find.lock");
        } catch (IOException e) {
            log.log(Level.SEVERE, "Could not create lock file", e);
            return Messages.getString("lockfile.could.not.create");
        }

        // Stored only once the lock is taken, so release deletes only a file this instance owns.
        LockFileManager.lockFile = lockFile;
        lockFile.deleteOnExit();
        // The refresher runs on its own thread until release calls setRunning(false).
        refresher = new AutoSaveTask(lockFile, interval);
        new Thread(refresher).start();
        return null;
    }

    /**
     * Synchronized so that concurrent callers create at most one update task.
     */
    static synchronized void createLock(File lockFile, int interval) {
        if (lockAction == null)
            lockAction = new LockFileUpdateTask(lockFile, interval);
        if (!cancelled)
            ActionRunner.enqueueAction(lockAction);

    }

    /**
     * Also stops later createLock calls; the file is deleted only if an earlier acquire succeeded.
     */
    public static void release() {
        cancelled = true;
        if (refresher != null)
            refresher.setRunning(false);
        if (lockFile != null)
            lockFile.delete();
    }
}
