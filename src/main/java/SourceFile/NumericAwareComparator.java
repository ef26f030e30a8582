/*
 * Sorts strings numerically when Stuff.parseIntOrNull yields a value for both, so "9" comes before
 * "10". Otherwise it sorts them with the shared collator, and compare casts both arguments to
 * String.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.Comparator;

class NumericAwareComparator implements Comparator {

	public int compareStrings(String s1, String s2) {
		Integer int1 = Stuff.parseIntOrNull(s1);
		Integer int2 = Stuff.parseIntOrNull(s2);
		if (int1 != null && int2 != null) {
			return Integer.compare(int1, int2);
		}
		return Messages.getCollator().compare(s1, s2);
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareStrings((String) o1, (String) o2);
	}
}
