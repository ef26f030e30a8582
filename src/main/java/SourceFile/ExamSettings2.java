/*
 * String setting whose read first runs the KLOPS distribution-type check and only then uses the
 * inherited read.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

class ExamSettings2 extends StringSetting2 {

	ExamSettings2(String dbKey, String displayName, String guiKey, String hint, RowCondition condition) {
		super(dbKey, displayName, guiKey, hint, condition);
	}

	@Override
	public String readValue(TextStore store) {
		Initializer.requireDistributionTypeAny(SurveyType2.KLOPS);
		return super.readValue(store);
	}
}
