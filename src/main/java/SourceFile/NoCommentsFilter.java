/*
 * Matches a course whose getLanguagesInGroups result is empty.
 */
package SourceFile;

class NoCommentsFilter extends CollectionPredicate<Course> {
	@Override
	public boolean matches(Course o) {
		return o.getLanguagesInGroups().isEmpty();
	}
}
