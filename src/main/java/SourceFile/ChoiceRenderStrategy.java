/*
 * Shared view factory, created on the first getInstance call, that builds a CorrelationPanel for
 * each question except multiple choice ones, which get null. Free-text group views are also null.
 * It reports itself supported and accepts every flag except "ddShowDivergence".
 */
package SourceFile;

/**
 * View factory that shows correlation panels for the questions;
 * multiple choice questions and free text questions get no view.
 */
public class ChoiceRenderStrategy extends ViewFactory2 {
    private static ViewFactory2 instance;

    public static ViewFactory2 getInstance() {
        if(instance == null) {
            instance = new ChoiceRenderStrategy();
        }
        
        return instance;
    }
    
    private ChoiceRenderStrategy() {}

    
    @Override
    protected QuestionPanel4 createQuestionView(Question2 question, Questionnaire2 questionnaire) {
	// Only MULTIPLE_CHOICE_QUESTION yields no view; every other type gets a correlation panel fed
	// by the questionnaire's evaluator.
	if(question.getType().equals(QuestionType4.MULTIPLE_CHOICE_QUESTION)) {
	    return null;
	} else {
		return new CorrelationPanel(question, questionnaire.getEvaluator());
	}
    }

    @Override
    protected GivenCommentsPanel createGroupView(FreeTextQuestion2 question, Questionnaire2 questionnaire) {
	    return null;
    }
    
    @Override
    public boolean isSupported() {
	return true;
    }

    @Override
    public boolean supportsFlag(String flag) {
	switch(flag) {
	case "ddShowDivergence":
	    return false;
	default:
	    return true;
	}
    }
}
