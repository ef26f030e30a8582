/*
 * Ordered zoom levels, each with a scale factor that rises as the percentage in its name falls.
 * next and previous stop at the ends, so ZOOM_25.next() and ZOOM_100.previous() each return
 * themselves.
 */
package SourceFile;

enum ZoomLevel {
	ZOOM_100(1f), ZOOM_75(1.33f), ZOOM_50(2), ZOOM_25(4);

	private float factor;

	ZoomLevel(float factor) {
		this.factor = factor;
	}

	public float getFactor() {
		return factor;
	}

	ZoomLevel next() {
		int index = ordinal() + 1;
		if (index < values().length)
			return values()[index];
		else
			return this;
	}

	ZoomLevel previous() {
		int index = ordinal() - 1;
		if (index >= 0)
			return values()[index];
		else
			return this;
	}

}
