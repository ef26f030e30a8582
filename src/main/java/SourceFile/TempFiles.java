package SourceFile;

import de.talvano.common.Stuff;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NonNls;

/**
 * Manages one application temp directory, deleted on VM exit, and refuses to delete anything
 * outside it.
 */
public class TempFiles {
    private static final Logger logger = Logger.getLogger(TempFiles.class.getName());

    private static File tempDir;
    private static Thread shutdownHook;

    /**
     * Create a temp file with a prefix and an extension.
     * If extension is not empty but does not begin with a dot it is added.
     */
    public static File createTempFile(@NonNls String prefix, @NonNls String extension) throws IOException {
        // Example: extension png becomes .png; null or empty is passed on as is.
        if (!Stuff.isNullOrEmpty(extension) && !extension.startsWith(".")) //$NON-NLS-1$
            extension = "." + extension; //$NON-NLS-1$
        return File.createTempFile(prefix, extension, getTempDir());
    }


    public static File createTempDir(@NonNls String prefix) throws IOException {
        // Reserves a unique name by creating a file, then replaces it with a directory of that
        // name.
        File tmp = File.createTempFile(prefix,null, getTempDir());
        if (!tmp.delete())
            throw new IOException("could not delete tmp file " + tmp.getAbsolutePath()); //$NON-NLS-1$
        if (!tmp.mkdir())
            throw new IOException("could not create tmp dir " + tmp.getAbsolutePath()); //$NON-NLS-1$
        return tmp;
    }


    public static synchronized File getTempDir() {
        // A directory deleted from outside is recreated; the old path is then no longer the one
        // cleaned up.
        if (tempDir == null || !tempDir.isDirectory()) {
            try {
                tempDir = Files.createTempDirectory("vendorapp").toFile(); //$NON-NLS-1$
            }
            catch (IOException e) {
                logger.log(Level.SEVERE, "could not create vendorapp temp dir", e); //$NON-NLS-1$
                throw new IllegalStateException("Could not create temp dir"); //$NON-NLS-1$
            }
            logger.log(Level.FINE, "Using temp dir: " + tempDir.getAbsolutePath()); //$NON-NLS-1$
            // Only one shutdown hook is ever registered; it deletes whatever the current directory
            // is at exit.
            if (shutdownHook == null) {
                logger.log(Level.FINE, "Registering VM shutdown hook to delete vendorapp temp dir"); //$NON-NLS-1$
                shutdownHook = new Thread(TempFiles::cleanUpTempDir);
                Runtime.getRuntime().addShutdownHook(shutdownHook);
            }
        }
        return tempDir;
    }


    public static String getTempDirPath() {
        return getTempDir().getAbsolutePath();
    }


    public static void cleanUpTempDir() {
        if (tempDir == null || !tempDir.isDirectory()) {
            return;
        }

        try {
            logger.log(Level.FINE, "Cleaning up vendorapp temp dir"); //$NON-NLS-1$
            FileUtils.forceDelete(tempDir);
        }
        catch (IOException e) {
            logger.log(Level.SEVERE, "Could not delete vendorapp temp dir", e); //$NON-NLS-1$
        }
    }

    /**
     * Deletes a temp dir.
     * This method checks, if the given file really is a dir inside the application temp dir
     * @param tempDir the temp dir to delete
     */
    public static void deleteTempDir(File tempDir) {
        // Returns without action when no temp directory has been created yet or the target does
        // not exist.
        if (TempFiles.tempDir==null || tempDir==null || !tempDir.exists())
            return;

        // nur temp-Verzeichnisse dürfen gelöscht werden, sicherheitshalber
        if (!tempDir.isDirectory() || !tempDir.getAbsolutePath().startsWith(TempFiles.getTempDirPath())) {
            String message = "Temp dir " + tempDir.getAbsolutePath() + " is not a temp dir inside vendorapp temp dir"; //$NON-NLS-1$
            logger.log(Level.SEVERE, message);
            throw new IllegalArgumentException(message);
        }
        try {
            FileUtils.forceDelete(tempDir);
        }
        catch (IOException e) {
            logger.log(Level.SEVERE, "Could not delete temp dir inside vendorapp temp dir", e); //$NON-NLS-1$
        }
    }

    /**
     * Same as {@link #deleteTempFile(File)}.
     */
    public static void delete(File tempFile) {
        deleteTempFile(tempFile);
    }

    /**
     * Deletes a temp file.
     * This method checks, if the given file really is a file inside the application temp dir.
     * @param tempFile the temp file to delete
     */
    public static void deleteTempFile(File tempFile) {
        // Same rules as for directories, but the target must be a regular file.
        if (tempDir==null || tempFile==null || !tempFile.exists())
            return;

        // nur temp-Dateien dürfen gelöscht werden, sicherheitshalber
        if (!tempFile.isFile() || !tempFile.getAbsolutePath().startsWith(TempFiles.getTempDirPath())) {
            String message = "Temp file " + tempFile.getAbsolutePath() + " is not a temp file inside vendorapp temp dir"; //$NON-NLS-1$
            logger.log(Level.SEVERE, message);
            throw new IllegalArgumentException(message);
        }
        try {
            FileUtils.forceDelete(tempFile);
        }
        catch (IOException e) {
            logger.log(Level.SEVERE, "Could not delete temp file inside vendorapp temp dir", e); //$NON-NLS-1$
        }
    }
}
