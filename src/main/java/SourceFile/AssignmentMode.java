/*
 * Selected-list ordering: COMPARATOR sorts, MANUAL adds up/down buttons, NONE neither.
 */
package SourceFile;

public enum AssignmentMode {
    COMPARATOR,MANUAL,NONE;
}
