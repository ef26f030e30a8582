/*
 * Names four path-picking choices: saving or opening either a directory or a file.
 */
package SourceFile;

public enum FileDialogMode {
    SAVE_DIR,
    OPEN_DIR,
    SAVE_FILE,
    OPEN_FILE
}
