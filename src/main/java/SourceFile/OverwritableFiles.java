/*
 * Declares a single method that returns file names to delete and overwrite.
 */
package SourceFile;

import java.util.List;

public interface OverwritableFiles {
    List<String> getFilenamesToDeleteAndOverwrite();
}
