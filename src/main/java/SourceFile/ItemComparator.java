/*
 * Orders courses by getKvvIdNumber, then by compareByName on a tie; casts both raw arguments to
 * Course.
 */
package SourceFile;

import java.util.Comparator;

class ItemComparator implements Comparator {

	public int compareItems(Course first, Course second) {
		int ret = first.getKvvIdNumber().compareTo(second.getKvvIdNumber());
		if (ret == 0) {
			ret = first.compareByName(second);
		}
		return ret;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		return compareItems((Course) arg0, (Course) arg1);
	}
}
