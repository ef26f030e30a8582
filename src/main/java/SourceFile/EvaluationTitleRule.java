/*
 * A QuestionRule whose every predicate answers false, so it shows no question and accepts no
 * page-break scope. The section argument is ignored, so every instance behaves alike.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * The rule of an {@link EvaluationTitleRenderer}: the section prints the evaluation's title only,
 * so no question is shown in it and no question kind is accepted (as {@link TextSectionRule}).
 */
class EvaluationTitleRule extends QuestionRule {

	/**
	 * @param section the section the rule is created for; the rule is the same for every title
	 *                section
	 */
	EvaluationTitleRule(EvaluationTitleRenderer section) {
	}

	/**
	 * False for any question and scope, including nulls, so no question ever qualifies for the
	 * title section.
	 */
	@Override
	public boolean isVisible(Frage question, Person scope) {
		return false;
	}

	@Override
	public boolean isFirstOnly() {
		return false;
	}

	@Override
	public boolean isSingleton() {
		return false;
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	@Override
	public boolean isPrintable() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean acceptsType(PageBreakScope kind) {
		return false;
	}
}
