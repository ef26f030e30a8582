/*
 * Wraps a Predicate on a course. Every single-course method returns the wrapped predicate's result
 * unchanged. check on a collection stops at the first course that tests true, filterMissing keeps
 * every such course in input order, and validate turns those courses into their names.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * A condition on a course that blocks an action, such as "has no question catalogs" or "has
 * results". The callers ask it for one course, for a selection, or for the courses that fail it.
 */
public class CourseCheck implements Predicate<Course> {

	private final Predicate<Course> condition;

	public CourseCheck(Predicate<Course> condition) {
		this.condition = condition;
	}

	@Override
	public boolean test(Course course) {
		return condition.test(course);
	}

	/**
	 * @return true if the course fails this check
	 */
	public boolean check(Course course) {
		return test(course);
	}

	/**
	 * @return true if at least one of the courses fails this check
	 */
	public boolean check(Collection<Course> courses) {
		// Stops at the first course that tests true. An empty collection gives false.
		for (Course course : courses) {
			if (test(course)) {
				return true;
			}
		}
		return false;
	}

	public boolean isViolated(Course course) {
		return test(course);
	}

	public boolean apply(Course course) {
		return test(course);
	}

	/** Whether the course meets the condition, see {@link #test(Course)}. */
	public boolean applies(Course course) {
		return test(course);
	}

	/**
	 * @return the courses that fail this check, in the given order; empty if all pass
	 */
	public List<Course> filterMissing(Collection<Course> courses) {
		// A new list on every call, so the caller may change it.
		List<Course> failed = new ArrayList<Course>();
		for (Course course : courses) {
			if (test(course)) {
				failed.add(course);
			}
		}
		return failed;
	}

	/**
	 * @return the names of the courses that fail this check; empty if all pass
	 */
	public Collection<String> validate(Collection<Course> courses) {
		List<String> names = new ArrayList<String>();
		for (Course course : filterMissing(courses)) {
			// Names follow the order in which filterMissing returned the courses, which is the
			// iteration order of the input.
			names.add(course.getName15());
		}
		return names;
	}
}
