/*
 * Returns the additionalLecturers loader of the Course that Course.idCache.find finds for the id,
 * or null when it finds none.
 */
package SourceFile;

class AdditionalLecturersAccessor extends
		EntityProvider<Course, LoadableEntity<Course, IntegerColumnCollector>> {
	@Override
	public LoadableEntity<Course, IntegerColumnCollector> get(
			Integer integer) {
		Course va = Course.idCache.find(integer);
		return va == null ? null : va.additionalLecturers;
	}
}
