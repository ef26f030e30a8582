/*
 * The three output modes a run can be set to.
 */
package SourceFile;

public enum OutputMode {
    NORMAL, PREVIEW, COVER_LETTER_ONLY;
}
