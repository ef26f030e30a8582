/*
 * Fill strategy for test clients; TestSpecExporter writes its constant name as fill.mode.
 */
package SourceFile;

public enum FillMode {
    STRAIGHT_THROUGH,
    ENDLESSLY,
    UNTIL_1_MIN_BEFORE_END,
    ;
}
