/*
 * Overwrites a lock file with the time, in epoch milliseconds, at which the lock expires. It runs
 * as an action task, and an I/O failure is logged and rethrown as DataException.
 */
package SourceFile;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;

class LockFileUpdateTask extends ActionTask {

    final File lockFile;

    final int minutes;

    LockFileUpdateTask(File lockFile, int minutes) {

        this.lockFile = lockFile;
        this.minutes = minutes;
    }

    @Override
    public String getName() {

        return Messages.getString("lockfile.ti.saving.lock");
    }

    @Override
    public DuplexMode progressDialogLevel() {

        return DuplexMode.DELAYED;
    }

    @Override
    public void execute() throws DataException {

        try (FileWriter out = new FileWriter(this.lockFile)) {
            // The expiry is now plus the minutes converted to milliseconds, so 5 minutes adds
            // 300000. The FileWriter truncates any earlier value.
            out.write((System.currentTimeMillis() + this.minutes * 60 * 1000) + "\n");
        } catch (IOException e) {
            LockFileManager.log.log(Level.SEVERE, "", e);
            throw new DataException(Messages.getString("lockfile.er.could.not.update.lock"), e);
        }
    }

}
