/*
 * Sources from which a reset restores selected settings: COORD, FACH or BUILTIN.
 */
package SourceFile;

public enum ResetLevel {
    COORD, FACH, BUILTIN
}
