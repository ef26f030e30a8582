/*
 * Keeps negative values and maps zero or positives to zero.
 */
package SourceFile;

class NegativeClamp implements IndexMapper {

	@Override
	public int map(int i) {
		return i < 0
				? i
				: 0;
	}
}
