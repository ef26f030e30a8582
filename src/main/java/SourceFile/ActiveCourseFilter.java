/*
 * Matches a course exactly when its hasResults check returns true.
 */
package SourceFile;

class ActiveCourseFilter extends CollectionPredicate<Course> {
	@Override
	public boolean matches(Course o) {
		return o.hasResults();
	}
}
