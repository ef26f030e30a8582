/*
 * Groups courses by course type: keyOf returns the course's type, and coursesFor casts the raw key
 * and asks the given evaluation for its courses of that type.
 */
package SourceFile;

import java.util.List;

/**
 * Installiert Zugriffsmethoden f&uuml;r Auflistung nach Typ der Veranstaltung
 * 
 */
class TypeKeyAccessor implements KeyAccessor {

	TypeKeyAccessor(ComparisonCache comparisonCache) { 
	}

	public CourseType typeOf(Course va) {
		return va.getType();
	}

	public List<Course> coursesFor(Evaluation db, CourseType type) {
		return db.coursesOfType(type);
	}

	@Override
	public List coursesFor(Evaluation db, Object key) {
		return coursesFor(db, (CourseType) key);
	}

	@Override
	public Object keyOf(Course t) {
		return typeOf(t);
	}
}
