package SourceFile;

import java.io.File;

/**
 * Bundles a logo file with its width and height.
 */
class LogoFileInfo {
    File file;
    int width;
    int height;

    /**
     * A new file info.
     * @param file The file.
     * @param width The width.
     * @param height The height.
     */
    LogoFileInfo(File file, int width, int height) {
        this.file = file;
        this.width = width;
        this.height = height;
    }
}
