/*
 * A single shared factory that builds a 400-wide SignificancePanel for each question, using the
 * questionnaire's evaluator; it reports itself as supported.
 */
package SourceFile;

public class HistogramFactory extends ViewFactory2 {
    private static ViewFactory2 instance;

    /**
     * The instance is created on the first call, and the same one is returned afterwards.
     */
    public static ViewFactory2 getInstance(){
        if (instance == null){
            instance = new HistogramFactory();
        }
        return instance;
    }

    private HistogramFactory(){}

    @Override
    protected QuestionPanel4 createQuestionView(Question2 q, Questionnaire2 c) {
        return new SignificancePanel(q, c.getEvaluator(), 400);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean supportsFlag(String ddDisplay) {
        // Only ddShowPercent and ddShowRef are refused; any other string, known or not, is
        // accepted.
        switch (ddDisplay){
            case "ddShowPercent": return false;
            case "ddShowRef": return false;
            default: return true;
        }
    }
}
