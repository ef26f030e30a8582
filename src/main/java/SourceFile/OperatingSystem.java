/*
 * Five plain operating system constants with no fields or methods.
 */
package SourceFile;

enum OperatingSystem {
    MAC,
    WINDOWS,
    LINUX,
    VISTA,
    WINDOWS7,
}
