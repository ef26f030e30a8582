/*
 * View factory for an unsupported question type. Its single, lazily created instance reports no
 * support and no flags and returns no group view, yet still builds a GroupsQuestionPanel as its
 * question view.
 */
package SourceFile;

public class NullQuestionType extends ViewFactory2 {

	private static ViewFactory2 instance;
	
	public static ViewFactory2 getInstance() {
		if( instance == null ) {
			instance = new NullQuestionType();
		}
		
		return instance;
	}
	
	private NullQuestionType() {}
	
	@Override
	protected QuestionPanel4 createQuestionView( Question2 question,
			Questionnaire2 questionnaire ) {
		return new GroupsQuestionPanel( question, questionnaire.getEvaluator() );
	}

	@Override
	protected GivenCommentsPanel createGroupView(
			FreeTextQuestion2 textQuestion, Questionnaire2 questionnaire ) {
		return null;
	}

	@Override
	public boolean isSupported() {
		return false;
	}

	@Override
	public boolean supportsFlag( String flag ) {
		return false;
	}

}
