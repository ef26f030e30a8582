/*
 * Matches a course only when hasResultsInAllLanguages returns true for it.
 */
package SourceFile;

class ClosedCourseFilter extends CollectionPredicate<Course> {
	@Override
	public boolean matches(Course veranstaltung) {
		return veranstaltung.hasResultsInAllLanguages();
	}
}
