/*
 * Describes where a background image comes from and loads it. User-uploaded backgrounds are read
 * from the stored file; other types name a built-in image file, which is loaded at its own size if
 * it is a PNG and scaled to 800 by 200 otherwise.
 */
package SourceFile;

import java.awt.Dimension;
import java.awt.Image;
import java.io.File;

/**
 * Defines source of a background image.
 */
public class ThumbnailSource {

    private BackgroundType type;
    private BackgroundScale source;
    private File file;

    public ThumbnailSource(BackgroundType type, BackgroundScale source, File file) {
        this.type = type;
        this.source = source;
        this.file = file;
    }

    public BackgroundType getType() {
        return type;
    }

    public BackgroundScale getSource() {
        return source;
    }

    public Image loadImage() {
        if (type == BackgroundType.USER_UPLOADED) {
            return ImageLoader.readBufferedImage(file);
        } else {
            String fn = type.getImageFile();
            // A type with no image file gives null, so callers must handle a missing image.
            if (fn == null) {
                return null;
            } else if (fn.endsWith(".png")) {
                return ImageLoader.loadImage(fn);
            } else {
                // Load other images scaled to a fixed size
                return ImageLoader.loadImageSized(fn, new Dimension(800, 200));
            }
        }
    }

}
