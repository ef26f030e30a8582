/*
 * Matches a course when ITEM_SERIALIZER.allMatch2 returns true for its getAllGroups() collection.
 */
package SourceFile;

class LinkedDataFilter extends CollectionPredicate<Course> {
	@Override
	public boolean matches(final Course va) {
		return FragenkatalogQuestionCatalog.ITEM_SERIALIZER
				.allMatch2(va.getAllGroups());
	}
}
