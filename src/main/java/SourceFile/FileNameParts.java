/*
 * Static helpers that forward to FileSelector, so names split here always match the file choosers.
 * The class holds no state and cannot be instantiated.
 */
package SourceFile;

import java.io.File;

/**
 * Splits file names into base name and extension, the same way the file choosers do, see
 * {@link FileSelector}.
 */
public final class FileNameParts {

    private FileNameParts() {
    }

    public static String getNameWithoutExtension(File file) {
        return FileSelector.getNameWithoutExtension(file);
    }

    public static String getFileExtension(File file) {
        return FileSelector.getFileExtension(file);
    }

    public static String removeExtension(String fileName) {
        return FileSelector.removeExtension(fileName);
    }
}
