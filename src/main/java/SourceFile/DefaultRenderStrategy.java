/*
 * Shared factory, created on the first getInstance call, that gives every question an ItemView fed
 * by the questionnaire's evaluator. It reports itself supported and accepts every flag.
 */
package SourceFile;

/**
 * Default implementation
 */
public class DefaultRenderStrategy extends ViewFactory2 {
    public static ViewFactory2 getInstance() {
        if(instance == null) {
            instance = new DefaultRenderStrategy();
        }
        
        return instance;
    }
    
    private DefaultRenderStrategy() {}

    @Override
    protected QuestionPanel4 createQuestionView(Question2 question, Questionnaire2 questionnaire) {
	return new ItemView(question, questionnaire.getEvaluator());
    }
    
    @Override
    public boolean isSupported() {
	return true;
    }

    private static ViewFactory2 instance;

    @Override
    public boolean supportsFlag(String flag) {
	return true;
    }
}
