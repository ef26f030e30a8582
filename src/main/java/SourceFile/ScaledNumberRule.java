package SourceFile;

/**
 * Rounding rule that delegates to {@link ExamCourse#ceilTo(double)}.
 */
class ScaledNumberRule extends RoundMethod {

    protected ScaledNumberRule(int code, String label) {
        super(code, label);
    }

    @Override
    public int round(double value, ExamCourse interval) {
        // Any rounding behaviour comes entirely from the interval.
        return interval.ceilTo(value);
    }
}
