/*
 * Raw comparator that casts both arguments to Statement2 and orders them by title in natural
 * String order.
 */
package SourceFile;

import java.util.Comparator;

class SortByKeyComparator implements Comparator {
	SortByKeyComparator(DidYouKnowPanel panel) {}

	@Override
	public int compare(Object o1, Object o2) {
		return compareTexts((Statement2) o1, (Statement2) o2);
	}
	
	public int compareTexts(Statement2 o1, Statement2 o2) {
		return o1.getTitle().compareTo(o2.getTitle());
	}
}
