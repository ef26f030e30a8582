/*
 * Tracks the lowest and highest of the added values and maps a value to its percent position in
 * that range; e.g. with min 2 and max 4, the value 3 gives 50, and a zero-width or empty range
 * gives 0.
 */
package SourceFile;

class MinMax {
	private double min;
	private double max;
	private boolean initialized = false;
	/**
	 * Konstruktor von MinMax
	 */
	public MinMax() {

	}

	public void add(double value) {
		if (!initialized) {
			min = max = value;
			initialized = true;
			return;
		}
		if (value < min)
			min = value;
		else if (value > max)
			max = value;
	}

	public double normalize(double value) {
		if (max == min)
			return 0;
		return (((value) - min) * 100) / (max - min);
	}

	@Override
    public String toString() {
		return "MinMax (" + min + "," + max + ")";
	}
}
