/*
 * Returns the exerciseGroups loader of the Course that Course.idCache finds for the key, or null.
 */
package SourceFile;

class ExerciseGroupsAccessor extends
		EntityProvider<Course, LoadableEntity<Course, CatalogRows>> {
	@Override
	public LoadableEntity<Course, CatalogRows> get(Integer key) {
		Course va = Course.idCache.find(key);
		return va == null ? null : va.exerciseGroups;
	}
}
