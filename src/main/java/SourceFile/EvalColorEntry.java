/*
 * Holds one evaluation id with its parsed color for QpWebColorToQ4Migration to process.
 */
package SourceFile;

import java.awt.Color;

class EvalColorEntry {
    final int evalId;
    final Color color;

    EvalColorEntry(int evalId, Color color) {
        this.evalId = evalId;
        this.color = color;
    }
}
