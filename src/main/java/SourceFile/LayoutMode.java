/*
 * Density for status tiles: StatusPanel uses COMPACT and StatusGroupPanel uses SPACIOUS.
 */
package SourceFile;

enum LayoutMode {
    COMPACT,
    SPACIOUS
}
