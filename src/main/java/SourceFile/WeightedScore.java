package SourceFile;

class WeightedScore extends RoundMethod {

    protected WeightedScore(int id, String name) {
        super(id, name);
    }

    /**
     * Delegates to the interval, so the result depends only on how interval snaps the value.
     */
    @Override
    public int round(double value, ExamCourse interval) {
        return interval.roundTo(value);
    }
}
