/*
 * Formats a teacher-course key for logRatings as its course description, plus the teacher when the
 * key is active, followed by its rating count. Keys with zero ratings give null, so logRatings
 * writes no detail row for them.
 */
package SourceFile;

class RatingFormatter implements Formatter
{
    @Override
    public String format(Object element) {
        TeacherCourseKey e = (TeacherCourseKey) element;
        int ratings;
        if (e.active) {
            ratings = e.course.countResults(e.teacher, true);
        } else {
            ratings = e.course.countAll();
        }
        if (ratings == 0) {
            return null;
        }
        StringBuilder describedValue = new StringBuilder();
        describedValue.append(AuditLog.describeAnswer(e.course));
        if (e.active) {
            describedValue.append("; ");
            describedValue.append(AuditLog.describeQuestionnaire(e.teacher));
        }
        describedValue.append(" - ");
        describedValue.append(ratings);
        describedValue.append(" Bewertungen");
        return describedValue.toString();
    }
}
