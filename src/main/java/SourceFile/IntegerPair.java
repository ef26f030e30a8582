/*
 * Holds two nullable Integer values in package-visible, mutable fields. The has methods test only
 * for null, so a stored 0 counts as set.
 */
package SourceFile;

/**
 * Two optional integers that a block sets for itself, such as its score and its maximum score;
 * null stands for a value that is not set, so the block falls back to the inherited one.
 */
public class IntegerPair {

	/**
	 * Package-private and not final, so classes in this package can change them after
	 * construction.
	 */
	Integer first;
	Integer second;

	public IntegerPair(Integer first, Integer second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * A pair with neither value set.
	 */
	public static IntegerPair empty() {
		return new IntegerPair(null, null);
	}

	public static IntegerPair of(Integer first, Integer second) {
		return new IntegerPair(first, second);
	}

	public Integer getFirst() {
		return first;
	}

	public Integer getSecond() {
		return second;
	}

	public boolean hasFirst() {
		return first != null;
	}

	public boolean hasSecond() {
		return second != null;
	}
}
