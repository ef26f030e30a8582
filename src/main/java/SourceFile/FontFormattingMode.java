/*
 * Three modes, ALL, FONT_FORMATTINGS and NONE; no behaviour is attached here.
 */
package SourceFile;

public enum FontFormattingMode {
    ALL,
    FONT_FORMATTINGS,
    NONE
}
