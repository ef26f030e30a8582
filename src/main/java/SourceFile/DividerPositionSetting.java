/*
 * A percentage slider whose value is kept in the exam model rather than in the database.
 */
package SourceFile;

@SuppressWarnings("serial")
class DividerPositionSetting extends PercentageSliderPanel {

public DividerPositionSetting(String title, int min, int max, int value, String top, String low,String high) {
	super(title, min, max, value, top, low,  high);
}

	@Override
	public void save() {
		// The divider position is stored in the exam model.
		KlausApplication.getExamModel().setDividerPosition(this.slider.getValue());
	}

	@Override
	public void load() {
		// The normal questionnaire's default divider position is passed as the argument of the
		// exam model's getDividerPosition.
		slider.setValue(KlausApplication.getExamModel().getDividerPosition(
				Application.getDatabase().getQuestionnaire(QuestionnaireKind.NORMAL).getDefaultDividerPosition()));	}


}
