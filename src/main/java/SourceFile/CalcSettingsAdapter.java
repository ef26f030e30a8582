/*
 * A question rule that answers no to every query: it shows no question, accepts no page break
 * kind, and reports itself as neither first-only, singleton, final, printable, enabled nor hidden.
 * The constructor keeps nothing from the table, so every instance behaves alike.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

/**
 * The rule of an {@link AbstractIndicatorTable}: the table draws the indicators of its catalogs
 * itself and renders none of the question rows it is handed, so no question is shown through the
 * rule and no question kind is accepted (as {@link TextSectionRule}).
 */
class CalcSettingsAdapter extends QuestionRule {

	/**
	 * @param table the indicator table the rule is created for; the rule is the same for every
	 *              indicator table
	 */
	CalcSettingsAdapter(AbstractIndicatorTable table) {
	}

	@Override
	public boolean isVisible(Frage question, Person scope) {
		// The answer never depends on the question or person, and neither argument is read.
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
