/*
 * Groups courses by subject area: keyOf returns the course's area, and coursesFor looks up all
 * courses of that area without using the evaluation argument.
 */
package SourceFile;

import java.util.List;

/**
 * Installiert Zugriffsmethoden f&uuml;r Auflistung nach F&auml;chern
 * 
 */
class SubjectKeyAccessor implements KeyAccessor {

	SubjectKeyAccessor(ComparisonCache comparisonCache) { 
	}

	public Area2 subjectOf(Course va) {
		return va.getArea();
	}

	public List<Course> coursesFor(Evaluation db, Area2 def) {
		return Course.findBySubject(def);
	}

	@Override
	public List coursesFor(Evaluation db, Object key) {
		return coursesFor(db, (Area2) key);
	}

	@Override
	public Object keyOf(Course t) {
		return subjectOf(t);
	}
}
