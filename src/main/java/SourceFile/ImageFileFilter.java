/*
 * Lets a Swing file chooser show directories, so users can move through folders, plus any file for
 * which MimeTypes finds an image MIME type.
 */
package SourceFile;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter accepting directories and image files.
 */
class ImageFileFilter extends FileFilter {

    @Override
    public String getDescription() {
        return Messages.getString("filechooser.image.file");
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || MimeTypes.getImageMimeType(f) != null;
    }
}
