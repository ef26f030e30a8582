/*
 * Pairs a course with a teacher and an active flag, used as a switchable, sortable key. Equality
 * and hashing use only course and teacher, so keys that differ only in active are equal. A key is
 * switched on when each non-null part is active, and keys sort by course name and then by teacher.
 * The static helpers convert between key collections and course sets.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class TeacherCourseKey implements Switchable, Comparable 
{
	public Course course;
	public Person teacher;
	public boolean active;

	public TeacherCourseKey(Course course, Person teacher, boolean active)
	{
		this.course = course;
		this.teacher = teacher;
		this.active = active;
	}

	@Override
	public boolean isSwitchedOn()
	{
		// A missing course or teacher counts as active, so a key with both parts null is switched
		// on.
		return ((course == null) || course.isActive()) &&
				((teacher == null) || teacher.isActive());
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		// Requires the exact same class, so an instance of a subclass never equals a plain key.
		if (o == null || getClass() != o.getClass())
			return false;

		TeacherCourseKey that = (TeacherCourseKey) o;

		if (teacher != null ? !teacher.equals(that.teacher) : that.teacher != null)
			return false;
		if (course != null ? !course.equals(that.course) : that.course != null)
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// Null parts contribute 0; for example, a key with both parts null hashes to 0.
		int result = (course != null ? course.hashCode() : 0);
		result = 29 * result + (teacher != null ? teacher.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		// Missing parts are shown with fixed German placeholder texts.
		if (teacher != null)
		{
			String result = teacher.getFormalName() + ": ";
			if (course != null)
				result += course.getTitle();
			else
				result += " keine Veranstaltung";
			return result;
		}
		else
			if (course != null)
				return "Keine Lehrperson: " + course.getTitle();
		else
				return "Keine Lehrperson: keine Veranstaltung";
	}

	public int compareKeys(@NotNull TeacherCourseKey other)
	{
        // Both keys need a non-null course. The teacher is compared only when the course names
        // compare equal, and then the teachers must be non-null.
        final int val = this.course.compareByName(other.course);
        if (val != 0)
		{
            return val;
		}
		return this.teacher.compareWith(other.teacher);
	}

    public static Set<Course> teachersOf(Collection<TeacherCourseKey> keys)
	{
		// Null input gives null rather than an empty set. The result holds each key's course once,
		// with duplicates collapsed.
		if (keys == null)
			return null;
		Set<Course> result = new HashSet<>();
        for (TeacherCourseKey key : keys)
		{
            result.add(key.course);
		}
		return result;
	}

    public static List<TeacherCourseKey> wrapTeachers(Collection<Course> items)
	{
		List<TeacherCourseKey> result = new ArrayList(items.size());
        for (Course item : items)
		{
			// Each course becomes an inactive key without a teacher.
			result.add(new TeacherCourseKey(item, null, false));
		}
		return result;
	}


	@Override
	public int compareTo(@NotNull Object o)
	{
		return compareKeys((TeacherCourseKey) o);
	}
}
