/*
 * Optional inclusive range with an int lower bound and a long upper bound; the no-argument
 * constructor leaves it unbounded and the two-argument constructor bounds it.
 */
package SourceFile;

public class OptionalIntLongRange {
	// 0 = no bounds, every value is accepted
	private int state = 0;
	private int minValue = 0;
	private long maxValue = 0;

	public OptionalIntLongRange() {
	}

	public OptionalIntLongRange(int min, long max) {
		state = 1;
		this.minValue = min;
		this.maxValue = max;
	}

	public boolean isUnbounded() {
		return this.state == 0;
	}

	public boolean isInRange(int value) {
		// Both ends are inclusive: for (1, 10), the values 1 and 10 pass while 0 and 11 fail; if
		// min exceeds max, no value passes.
		return this.isUnbounded() || value >= this.minValue && (long) value <= this.maxValue;
	}
}
