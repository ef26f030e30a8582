/*
 * Questionnaire rule reporting the online channel; status flag and next helper go to the base.
 */
package SourceFile;

class OnlineRowFactory extends QuestionnaireRule {

	OnlineRowFactory(FilledPdfExporter doc, boolean status,
		QuestionRule nextHelper) {
		super(status, nextHelper);
	}

	@Override
	protected QuestionnaireChannel getMode() {
		return QuestionnaireChannel.ONLINE;
	}
}
