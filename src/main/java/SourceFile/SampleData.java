/*
 * Static helpers that produce random words, flags and bounded numbers from one shared Random. The
 * class cannot be instantiated.
 */
package SourceFile;

import java.util.Random;

/**
 * Random values for the rows of preview tables, see {@link SampleEntry}.
 */
final class SampleData {

	private static final Random RANDOM = new Random();

	private SampleData() {
	}

	/**
	 * A word of 4 to 11 random letters, starting with a capital.
	 */
	static String text() {
		// nextInt(8) yields 0 to 7. A draw of 3 gives length 7: one capital, then six lowercase
		// letters.
		int length = 4 + RANDOM.nextInt(8);
		StringBuilder text = new StringBuilder(length);
		text.append((char) ('A' + RANDOM.nextInt(26)));
		for (int i = 1; i < length; i++) {
			text.append((char) ('a' + RANDOM.nextInt(26)));
		}
		return text.toString();
	}

	static boolean flag() {
		return RANDOM.nextBoolean();
	}

	/**
	 * @return a number from 0 to bound - 1
	 */
	static int number(int bound) {
		// Random.nextInt throws IllegalArgumentException when bound is zero or negative.
		return RANDOM.nextInt(bound);
	}
}
