/*
 * Keeps the course given to its constructor. The static hasMultipleLecturers reads the course
 * passed to it and forwards to hasAdditionalLecturers.
 */
package SourceFile;

import org.jetbrains.annotations.NotNull;

/**
 * The rules that follow from how a course is set up, such as whether its answers are given per
 * lecturer.
 */
public class CourseRules {

	private final Course course;

	public CourseRules(@NotNull Course course) {
		this.course = course;
	}

	/**
	 * Whether the course has lecturers besides the main one, so one questionnaire holds the answers
	 * for several lecturers.
	 */
	public static boolean hasMultipleLecturers(Course course) {
		return course.hasAdditionalLecturers();
	}
}
