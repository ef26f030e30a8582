/*
 * Klops question rule that steps through all questions at once and hides explanation questions
 * whose default-language label is empty per Stuff.isEmpty; all other visibility decisions are left
 * to the base rule.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

// for Klops
class AllAtOnceRowFactory extends OnlineSurveyRule {
	AllAtOnceRowFactory(FilledPdfExporter doc, Course paperDefinition) {
		super(paperDefinition);
	}

	@Override
	public PageBreakMode2 getStepMode() {
		return PageBreakMode2.ALL_AT_ONCE;
	}

	@Override
	public boolean isVisible(Frage question_, Person person) {
		// for Klops: skip explanation questions with an empty label
		if (question_.isExplanation() &&
			Stuff.isEmpty(question_.getLabel(Language.getDefaultLanguage()), true)) {
			return false;
		}

		return super.isVisible(question_, person);
	}
}
