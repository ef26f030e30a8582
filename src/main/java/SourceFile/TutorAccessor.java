package SourceFile;

/**
 * Hands the bulk load of the tutors the tutor store of each course, or null for an id without a
 * course.
 */
class TutorAccessor extends EntityProvider<Course, LoadableEntity<Course, IntegerColumnCollector>> {
	@Override
	public LoadableEntity<Course, IntegerColumnCollector> get(Integer id) {
		Course c = Course.loadFromDB2(id);
		if (c == null)
			return null;
		else
			return c.lecturers;
	}
}
