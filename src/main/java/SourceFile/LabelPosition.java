/*
 * Placement choices for a label: above, below, left, right or hidden.
 */
package SourceFile;

public enum LabelPosition {
    ABOVE, BELOW, LEFT, RIGHT, INVISIBLE
}
