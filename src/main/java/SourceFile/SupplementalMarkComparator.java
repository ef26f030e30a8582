/*
 * Compares marks by c alone with Double.compare, so marks at the same height compare as equal and
 * NaN sorts after every number.
 */
package SourceFile;

import java.util.Comparator;

/**
 * Orders supplemental marks by their height on the page (c), top to bottom, as
 * {@link MarkTransformer} needs them to pick the band between two marks.
 */
class SupplementalMarkComparator implements Comparator<SupplementalMark> {

	@Override
	public int compare(SupplementalMark first, SupplementalMark second) {
		return Double.compare(first.c, second.c);
	}
}
