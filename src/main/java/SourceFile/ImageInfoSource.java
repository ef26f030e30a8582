package SourceFile;

import java.io.File;

/** Reads properties of an image file; TIFF files and all other files are handled by separate subclasses. */
public abstract class ImageInfoSource {
    /**
     * The file name decides which reader is used. Anything that is not TIFF goes to the JPEG
     * reader.
     */
    public static ImageInfoSource create(File file, boolean isGray, boolean zensus) {
        if (RecFile.tiffFileFilter.accept(file.getParentFile(), file.getName())) {
            return new TiffInfoSource(file, isGray, zensus);
        } else {
            return new JpegInfoSource(file, isGray, zensus);
        }
    }

    public abstract ImageInfo getInfo();
}
