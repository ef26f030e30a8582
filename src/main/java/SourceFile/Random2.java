/*
 * Static helpers for test data, all drawing on one shared Random. between guards empty ranges;
 * below, pickSome and the other helpers build on it or call the generator directly.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Random choices for the test data generator. Test data need no secure numbers, so one shared
 * {@link Random} serves all calls.
 */
public final class Random2 {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private static final Random RANDOM = new Random();

	private Random2() {
	}

	/**
	 * @return a number from min (inclusive) to max (exclusive), so that a list size can be passed
	 *         as max; min itself if max is not above min
	 */
	public static int between(int min, int max) {
		// Random.nextInt rejects bounds of 0 or less, so an empty range returns min; between(5, 5)
		// gives 5.
		if (max <= min) {
			return min;
		}
		return min + RANDOM.nextInt(max - min);
	}

	/**
	 * @return a number from 0 (inclusive) to bound (exclusive)
	 */
	public static int below(int bound) {
		return between(0, bound);
	}

	/**
	 * @return true with the given chance in percent
	 */
	public static boolean chance(int percent) {
		// nextInt(100) yields 0 to 99, so percent 30 is true for 30 of 100 values; 0 is never true
		// and 100 always is.
		return RANDOM.nextInt(100) < percent;
	}

	/**
	 * @return true or false, each with half the chance
	 */
	public static boolean coinFlip() {
		return RANDOM.nextBoolean();
	}

	/**
	 * @return a letter, upper or lower case
	 */
	public static char randomChar() {
		// Each of the 52 letters has the same chance.
		return LETTERS.charAt(RANDOM.nextInt(LETTERS.length()));
	}

	/**
	 * @return from min to max distinct elements of the list in random order (exclusive max, as
	 *         {@link #between}), at most all of them
	 */
	public static <T> List<T> pickSome(List<T> list, int min, int max) {
		List<T> shuffled = new ArrayList<>(list);
		Collections.shuffle(shuffled, RANDOM);
		// Capped at the list size: for a list of 4 and a draw of 7, all 4 elements come back.
		int count = Math.min(shuffled.size(), between(min, max));
		// A new list is returned, so later changes to it do not touch the shuffled copy.
		return new ArrayList<>(shuffled.subList(0, count));
	}
}
