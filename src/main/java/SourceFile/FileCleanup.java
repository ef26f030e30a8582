/*
 * Static delete helper that reports failure in the log instead of throwing; delete and deleteFile
 * behave the same.
 */
package SourceFile;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Removes files that an import leaves behind, such as a scanned image that belongs to no page.
 */
public final class FileCleanup {

    private static final Logger LOGGER = Logger.getLogger(FileCleanup.class.getName());

    private FileCleanup() {
    }

    /**
     * Deletes the file. A file that stays, because it is missing or locked, is only logged.
     *
     * @return whether the file was deleted
     */
    public static boolean delete(File file) {
        // File.delete returns false both for a missing file and for one that cannot be removed, so
        // both cases are logged alike.
        boolean deleted = file.delete();
        if (!deleted) {
            LOGGER.log(Level.WARNING, "could not delete " + file);
        }
        return deleted;
    }

    public static boolean deleteFile(File file) {
        // Same result as delete; it exists under a second name only.
        return delete(file);
    }
}
