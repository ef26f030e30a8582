/*
 * Sorts degrees by comparing their toString texts with Messages.compareLoosely; compare casts both
 * arguments, so each must be a Degree.
 */
package SourceFile;

import java.util.Comparator;

class DegreeComparator implements Comparator {

	@SuppressWarnings("unused")
	DegreeComparator(DegreeLoader degreeLoader) {
	}

	public int compareDegrees(Degree d1,
		                       Degree d2) {
		return Messages.compareLoosely(d1.toString(), d2.toString());
	}

	@Override
		public int compare(Object first, Object second) {
		return compareDegrees((Degree)first,(Degree)second);
	}

}
