/*
 * Filtered rule that reports the online channel as its mode; answers, course, language and next
 * helper are passed to the base rule.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;
import java.util.Map;

class OnlineGroupRowFactory extends FilteredRule {

	OnlineGroupRowFactory(FilledPdfExporter doc,
		Map<String, List<String>> answers, Course paperDefinition,
		Language language, QuestionRule nextHelper) {
		super(answers, paperDefinition, language, nextHelper);
	}

	@Override
	protected QuestionnaireChannel getMode() {
		return QuestionnaireChannel.ONLINE;
	}
}
