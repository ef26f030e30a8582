/*
 * Keeps positive values and maps zero or negatives to zero.
 */
package SourceFile;

class PositiveClamp implements IndexMapper {

	@Override
	public int map(int i) {
		return i > 0
				? i
				: 0;
	}
}
