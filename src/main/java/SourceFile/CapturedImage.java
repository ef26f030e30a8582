package SourceFile;

import java.io.File;

/**
 * An image cut from a scanned page and stored in a file, with its size in pixels.
 */
final class CapturedImage {

    final File file;
    final int width;
    final int height;

    CapturedImage(File file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
    }
}
