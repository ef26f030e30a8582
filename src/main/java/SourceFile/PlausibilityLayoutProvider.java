/*
 * Narrows the default question rule: a question is visible only if its type is answerable and the
 * default rule also shows it, and isEnabled always returns false.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * The rule of the plausibility check's layout: like the raw data export's
 * {@link DefaultQuestionRule}, but only questions that take answers become columns of the check.
 */
class PlausibilityLayoutProvider extends DefaultQuestionRule {

	@Override
	public boolean isVisible(Frage item, Person p) {
		return item.getType().isAnswerable() && super.isVisible(item, p);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}
}
