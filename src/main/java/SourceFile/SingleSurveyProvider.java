/*
 * Supplies only the wave selected in ReturnDisplaySetting, which is resolved once in the
 * constructor. getSurveys ignores its argument and always returns that one-element list.
 */
package SourceFile;

import java.util.List;

public class SingleSurveyProvider implements SurveyProvider2 {

	private List<Course> surveys;

	public SingleSurveyProvider( ReturnRateTask2 task, Evaluation e ) throws SurveyNotFoundException {
		Course s = ReturnDisplaySetting.findSelectedWave( e );
		if(s != null){
			this.surveys = List.of(s);
		}
		else {
			this.surveys = List.of();
			// When no wave is selected, the exception message carries the setting's description of
			// the evaluation.
			throw new SurveyNotFoundException( ReturnDisplaySetting.SETTING.describe( e ) );
		}
	}

	@Override
	public List<Course> getSurveys( Evaluation e ) {
		return this.surveys;
	}

}
