package SourceFile;

/**
 * Rounding rule that delegates to {@link ExamCourse#ceilTo(double)}.
 */
class ScaledNumberRule extends RoundMethod {

    protected ScaledNumberRule(int code, String label) {
        super(code, label);
    }

    @Override
    public int round(double value, ExamCourse course) {
        // Any rounding behaviour comes entirely from the course.
        return course.ceilTo(value);
    }
}
