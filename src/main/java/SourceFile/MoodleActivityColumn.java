/*
 * Read-only course column for the Moodle ID, built wholly by CourseFieldColumn from
 * EvaluationOption.MOODLE_ID, the header text and the false flag.
 */
package SourceFile;

/**
 * Column of the Moodle ID under which the Moodle activity plugin links a course through the web
 * API. The plugin sets the ID, so the table shows it read-only; it takes the place of the editable
 * Moodle ID column of the plain Moodle integration.
 */
public class MoodleActivityColumn extends CourseFieldColumn {

    public MoodleActivityColumn(CoursesTable coursesTable) {
        super(coursesTable, EvaluationOption.MOODLE_ID, "Moodle-ID", false);
    }
}
