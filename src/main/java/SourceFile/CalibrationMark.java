/*
 * An immutable record of one calibration field that was found. Its package-visible final fields
 * are set once in the constructor and read directly, with no getters.
 */
package SourceFile;

import de.talvano.zensus.paper.RecoState;

/**
 * A calibration field found on a page: where it was drawn, its tag, the state its marker shows
 * and the lower and upper fill limits the marker was drawn with.
 */
public class CalibrationMark {

	final PositionedElement element;
	final String tag;
	final RecoState state;
	final float lowerLimit;
	final float upperLimit;

	public CalibrationMark(PositionedElement element, String tag, RecoState state, float lowerLimit, float upperLimit) {
		this.element = element;
		this.tag = tag;
		this.state = state;
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
	}
}
