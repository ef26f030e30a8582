/*
 * Status kinds for the scanner test, each carrying the background and text colours applied to the
 * status label; NONE has neither.
 */
package SourceFile;

import java.awt.Color;

enum BarcodeStatus {
    NONE(null, null),
    OK(Color.GREEN, Color.BLACK),
    WARNING(Color.ORANGE, Color.BLACK),
    ERROR(Color.RED, Color.WHITE);
    Color background;
    Color foreground;

    BarcodeStatus(Color background, Color foreground) {
        this.background = background;
        this.foreground = foreground;
    }
}
