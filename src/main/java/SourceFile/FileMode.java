/*
 * Four file choice kinds, each convertible into the FileDialogMode of the same name.
 */
package SourceFile;

/**
 * The kind of choice a {@link FileChooserField} offers; the same choices as {@link FileDialogMode},
 * under the name that the dialogs use.
 */
public enum FileMode {
    SAVE_DIR,
    OPEN_DIR,
    SAVE_FILE,
    OPEN_FILE;

    public FileDialogMode toDialogMode() {
        // valueOf throws IllegalArgumentException if FileDialogMode has no constant with this
        // name.
        return FileDialogMode.valueOf(name());
    }
}
