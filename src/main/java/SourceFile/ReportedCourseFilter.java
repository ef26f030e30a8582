/*
 * Matches a course exactly when hasAnyResponses returns true.
 */
package SourceFile;

class ReportedCourseFilter extends CollectionPredicate<Course> {
	@Override
	public boolean matches(Course o) {
		return o.hasAnyResponses();
	}
}
