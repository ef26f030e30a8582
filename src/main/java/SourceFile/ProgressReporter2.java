/*
 * Every fireProgress overload turns its arguments into one percentage and ends in
 * fireProgress(int, String, String), which clamps the value, wraps it in a ProgressMessage and
 * passes it to the listener from getProgressListener. The two checkCanceled defaults do nothing,
 * so any cancellation check comes from the implementing class.
 */
package SourceFile;

/**
 * Reports the progress of a running task to the attached ProgressListener and lets the task check
 * whether it was canceled.
 */
public interface ProgressReporter2 extends ProgressListenable {

	default void checkCanceled() {
	}

	default void checkCanceled(String message) {
	}

	/**
	 * Maps the ratio onto the full 0..100 scale, e.g. 3 of 4 gives 75.
	 */
	default void fireProgress(double numerator, double denominator, String title, String message) {
		fireProgress(numerator, denominator, 0, 100, title, message);
	}

	/**
	 * Widens the int band to doubles so the scaling below works in floating point.
	 */
	default void fireProgress(double numerator, double denominator, int from, int to, String title, String message) {
		// fire current progress of the inner event
		fireProgress(numerator, denominator, (double) from, (double) to, title, message);
	}

	/**
	 * Here numerator is a percentage of the from..to band, e.g. 50 in 20..60 gives 40.
	 */
	default void fireProgress(double numerator, int from, int to, String title, String message) {
		// fire current progress of the inner event
		fireProgress(numerator, 100, from, to, title, message);
	}

	default void fireProgress(double numerator, double denominator, double from, double to, String title, String message) {
		// Scales the ratio into the from..to band, e.g. 1 of 2 in 20..60 gives 40; the cast
		// truncates toward zero.
		int pps = (int) (from + (to - from) * numerator / denominator);
		// A zero denominator gives infinity or NaN, which the int cast turns into the int limits
		// or 0 before clamping.
		fireProgress(pps, title, message);
	}

	default void fireProgress(int numerator, int denominator, int from, int to, String title, String message) {
		// The ints are widened first, so 1 of 3 is not cut to 0 by integer division before
		// scaling.
		fireProgress((double)numerator, (double)denominator, from, to, title, message);
	}

	default void fireProgress(int percent, String title, String message) {
		// the percentage is clamped to the range -1..99
		ProgressMessage progressEvent = ProgressMessage.create(Math.max(Math.min(percent, 99), -1), title, message);

		// Without a registered listener the event is built and silently dropped.
		if (getProgressListener() != null)
			getProgressListener().progress(progressEvent);
	}

}
