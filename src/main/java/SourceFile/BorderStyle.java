/*
 * Chooses whether a ColorStyleGroup is built with a border color setting or without one.
 */
package SourceFile;

enum BorderStyle {
    DEFAULT,
    WITHOUT_BORDER
}
