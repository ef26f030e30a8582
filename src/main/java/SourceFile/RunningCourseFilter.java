/*
 * Matches a course only while its state is EvaluationState.RUN.
 */
package SourceFile;

class RunningCourseFilter extends CollectionPredicate<Course> {
	@Override
	public boolean matches(Course veranstaltung)
	{
		return veranstaltung.getState() == EvaluationState.RUN;
	}
}
