/*
 * Passes null for the first three constructor arguments of QuestionFilter2 and the course as the
 * fourth, so the parent's rules decide the exported questions for that course. The task parameter
 * is not handed on.
 */
package SourceFile;

/**
 * The questions of one course in the raw data export: those of {@link QuestionFilter2} for the
 * course, with no catalog excluded or singled out and no further base rule. Tutor questions stay
 * only where the course has additional lecturers, and only exportable kinds become columns.
 */
class CourseQuestionRule extends QuestionFilter2 {

    /**
     * @param task   the export the rule is created for; its columns follow from the questions the
     *               rule lets through
     * @param course the course whose questions are exported
     */
    CourseQuestionRule(RawDataExportTask task, Course course) {
        super(null, null, null, course);
    }
}
