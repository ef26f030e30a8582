/*
 * Groups courses by one numbered free field: keyOf reads the course's value in that field, and
 * coursesFor finds all courses in the evaluation with the same value.
 */
package SourceFile;

import java.util.List;

/**
 * Installiert Zugriffsmethoden f&uuml;r Auflistung nach Freifeldern der
 * Veranstaltung
 * 
 */
class FreeKeyAccessor implements KeyAccessor {

	/**
	 * Free-field number; ComparisonCache passes 1 to 10.
	 */
	private int index;

	public FreeKeyAccessor(int index) {
		this.index = index;
	}

	public String freeValueOf(Course va) {
		return va.getFreeAttribute(index);
	}

	public List<Course> coursesFor(Evaluation db, String key) {
		return Course.findByFreeField(db, index, key);
	}

	@Override
	public List coursesFor(Evaluation db, Object key) {
		return coursesFor(db, (String) key);
	}

	@Override
	public Object keyOf(Course t) {
		return freeValueOf(t);
	}
}
