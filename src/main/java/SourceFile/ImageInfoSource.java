package SourceFile;

import java.io.File;

/** Reads properties of an image file; TIFF files and all other files are handled by separate subclasses. */
public abstract class ImageInfoSource {
    /**
     * The file name decides which reader is used. Anything that is not TIFF goes to the JPEG
     * reader.
     */
    public static ImageInfoSource create(File file, boolean skipResolutionCheck, boolean requires450Dpi) {
        if (RecFile.tiffFileFilter.accept(file.getParentFile(), file.getName())) {
            return new TiffInfoSource(file, skipResolutionCheck, requires450Dpi);
        } else {
            return new JpegInfoSource(file, skipResolutionCheck, requires450Dpi);
        }
    }

    public abstract ImageInfo getInfo();
}
