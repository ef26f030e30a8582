/*
 * Matches a course when countEvaluations reports at least one evaluation.
 */
package SourceFile;

class RatedCourseFilter extends CollectionPredicate<Course> {
	@Override
	public boolean matches(Course o) {
		return o.countEvaluations() > 0;
	}
}
