/*
 * A single shared factory that builds a OneGroupView for each question from the questionnaire's
 * evaluator; it reports itself as unsupported but accepts every display flag.
 */
package SourceFile;

public class OneGroupFactory extends ViewFactory2 {
    private static ViewFactory2 instance;

    @Override
    protected QuestionPanel4 createQuestionView(Question2 q, Questionnaire2 c) {
        return new OneGroupView(q, c.getEvaluator());
    }

    private OneGroupFactory() {
    }

    /**
     * The instance is created on the first call, and the same one is returned afterwards.
     */
    public static ViewFactory2 getInstance() {
        if (instance == null) {
            instance = new OneGroupFactory();
        }
        return instance;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean supportsFlag(String ddDisplay) {
        return true;
    }
}
