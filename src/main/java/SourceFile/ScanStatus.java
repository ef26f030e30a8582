/*
 * Status levels for scan feedback, each with its background and text colour; NONE has no colours.
 */
package SourceFile;

import java.awt.Color;

enum ScanStatus {

	NONE(null, null),
	OK(Color.GREEN, Color.BLACK),
	WARNING(Color.ORANGE, Color.BLACK),
	ERROR(Color.RED, Color.WHITE);

	Color background;
	Color foreground;

	ScanStatus(Color background, Color foreground) {
		this.background = background;
		this.foreground = foreground;
	}
}
