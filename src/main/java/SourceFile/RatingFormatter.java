package SourceFile;

class RatingFormatter implements Formatter
{
    @Override
    public String format(Object element) {
        TeacherCourseKey e = (TeacherCourseKey) element;
        int ratings;
        // Active keys count the results for this teacher's course, and inactive keys count all
        // results. A count of zero returns null, so logRatings skips the entry.
        if (e.active) {
            ratings = e.teacher.countResults(e.course, true);
        } else {
            ratings = e.teacher.countAll();
        }
        if (ratings == 0) {
            return null;
        }
        StringBuilder describedValue = new StringBuilder();
        // describeAnswer is given e.teacher and describeQuestionnaire is given e.course, so these
        // field types must fit those parameters.
        describedValue.append(AuditLog.describeAnswer(e.teacher));
        if (e.active) {
            describedValue.append("; ");
            describedValue.append(AuditLog.describeQuestionnaire(e.course));
        }
        describedValue.append(" - ");
        describedValue.append(ratings);
        describedValue.append(" Bewertungen");
        return describedValue.toString();
    }
}
