/*
 * Distinguishes the two kinds of processing directories, image and REC; the kind decides which
 * file filter a ProcessingStage uses.
 */
package SourceFile;

public enum DirectoryKind {
    IMAGE, REC
}
