/*
 * A SimpleFileVisitor that looks for exactly one file whose name matches a glob pattern. The raw
 * visitFile and visitFileFailed overrides cast to Path and delegate to checkFile and ignoreError.
 * After the walk, foundFile holds the single match, or null when there was none or more than one.
 */
package SourceFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class GlobFileFinder extends SimpleFileVisitor {
    
    private final PathMatcher pathMatcher;
    File foundFile;

    GlobFileFinder(String globPattern) {
        // Only the file name is matched, not the full path, so a pattern such as *.pdf matches a
        // file in any subdirectory.
        pathMatcher = FileSystems.getDefault()
                .getPathMatcher("glob:" + globPattern);
    }

    // Invoke the pattern matching
    // method on each file; a second match clears the result and stops the walk.
    public FileVisitResult checkFile(Path file, BasicFileAttributes aAttrs) {
        Path name = file.getFileName();
        if (name != null && pathMatcher.matches(name)) {
            if(foundFile != null) {
                foundFile = null;
                return FileVisitResult.TERMINATE;
            } else {
                foundFile = file.toFile();
            }
        }
        return FileVisitResult.CONTINUE;
    }

    // Ignore files that cannot be visited.
    public FileVisitResult ignoreError(Path file, IOException exc) {
        return FileVisitResult.CONTINUE;
    }

  @Override public FileVisitResult visitFileFailed(Object object, IOException exc) {
    return ignoreError((Path) object, exc);
  }

  @Override public FileVisitResult visitFile(Object object, BasicFileAttributes aAttrs) {
    return checkFile((Path) object, aAttrs);
  }
}
