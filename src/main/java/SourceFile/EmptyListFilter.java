/*
 * Matches a course whose getAllGroups() collection is empty.
 */
package SourceFile;

class EmptyListFilter extends CollectionPredicate<Course> {
	@Override
	public boolean matches(final Course va) {
		return va.getAllGroups().isEmpty();
	}
}
