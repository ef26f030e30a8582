/*
 * Groups courses by category for ComparisonCache: keyOf yields a course's category, and coursesFor
 * casts the raw key to Category and returns the evaluation's courses of that category.
 */
package SourceFile;

import java.util.List;

/**
 * Installiert Zugriffsmethoden fuer Auflistung nach Kategorie der Veranstaltung
 * 
 */
class CategoryKeyAccessor implements KeyAccessor {

	CategoryKeyAccessor(ComparisonCache comparisonCache) { 
	}

	public Category categoryOf(Course va) {
		return va.getCategory();
	}

	public List<Course> coursesFor(Evaluation db, Category categ) {
		return db.coursesOfCategory(categ);
	}

	@Override
	public List coursesFor(Evaluation db, Object key) {
		return coursesFor(db, (Category) key);
	}

	@Override
	public Object keyOf(Course t) {
		return categoryOf(t);
	}
}
