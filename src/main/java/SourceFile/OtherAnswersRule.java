/*
 * Decides visibility and filtering for other-answers rows by reading the owning
 * OtherAnswersRenderer's fields at call time, so changes to the renderer take effect on the next
 * check.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

class OtherAnswersRule extends QuestionRule {
	final OtherAnswersRenderer owner;

	OtherAnswersRule(OtherAnswersRenderer owner) {
		this.owner = owner;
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
	public boolean isVisible(Frage question2, Person scope) {
		// The checks run in order and the first one that fails hides the row: the switch, every
		// non-null sub-rule, the group filter, subheadings, multiple choice with an other option,
		// available options, and finally the tutor or numbers setting.
		if (!owner.showOther)
			return false;
		if (owner.subRenderers != null) {
			for (QuestionRule renderer : owner.subRenderers) {
				if (renderer != null && !renderer.isVisible(question2, scope)) {
					return false;
				}
			}
		}
		// group filter
		if (!ResultFilters.matchesForQuestion(owner.entries, owner.survey, scope, question2)) {
			return false;
		}
		if (question2.isSubHeading()) {
			// Subheadings skip the choice checks and depend only on textMode.
			return owner.textMode;
		}

		if (!question2.isMcChoice()) {
			return false;
		}
		if (!question2.hasOther()) {
			return false;
		}
		if (scope == null && question2.isTutor()) {
			// The fallback is local only: the default scope is used for this check and is not
			// stored.
			scope = owner.defaultScope;
		}
		if (!owner.hasOptions(question2, false, scope)) {
			return false;
		}
		return question2.isTutor() ? owner.printAll : owner.showNumbers;
	}

	@Override
	public boolean isPrintable() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return owner.textMode;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public Person getFilter() {
		// Showing numbers in reverse drops the person filter; otherwise the default scope filters.
		if (owner.showNumbers && owner.reverse)
			return null;
		return owner.defaultScope;
	}

	@Override
	public boolean acceptsSurvey(FragenkatalogQuestionCatalog katalog) {
		return owner.acceptsCatalog(katalog);
	}

	@Override
	public boolean acceptsType(PageBreakScope kind) {
		return false;
	}

}
