/*
 * Maps zero to 1 and every other value to 0, so sums count zeros.
 */
package SourceFile;

class ZeroIndicator implements IndexMapper {

	@Override
	public int map(int i) {
		return i == 0
				? 1
				: 0;
	}
}
