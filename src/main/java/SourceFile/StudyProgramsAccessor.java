/*
 * Returns the studyPrograms loader of the Course that Course.idCache.find finds for the id, or
 * null.
 */
package SourceFile;

class StudyProgramsAccessor extends
		EntityProvider<Course, LoadableEntity<Course, IntegerColumnCollector>> {
	@Override
	public LoadableEntity<Course, IntegerColumnCollector> get(
			Integer integer) {
		Course va = Course.idCache.find(integer);
		return va == null ? null : va.studyPrograms;
	}
}
