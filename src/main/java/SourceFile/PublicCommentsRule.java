/*
 * A question rule that decides, from its owner filter's settings, whether a question appears in
 * the public comments output. isVisible runs its checks in order: sub-rules, result filters, tutor
 * and number flags, subheadings, question kind, anonymization and the public flag, and finally
 * whether answers exist. The other overrides return fixed values or read owner fields.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

class PublicCommentsRule extends QuestionRule {
	final PublicCommentsFilter owner;

	PublicCommentsRule(PublicCommentsFilter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean isVisible(Frage frage, Person person) {
		// Any non-null sub-rule that hides the question hides it here too; null entries are
		// skipped.
		if (owner.subRenderers != null) {
			for (QuestionRule qr : owner.subRenderers)
				if (qr != null && !qr.isVisible(frage, person))
					return false;
		}

		if (!ResultFilters.matchesForQuestion(owner.entries, owner.survey, person, frage))
			return false;

		boolean isTutorFrage = frage.isTutor();
		if (isTutorFrage && !owner.printAll)
			return false;
		if (!isTutorFrage && !owner.showNumbers)
			return false;

		// Subheadings skip all later checks and are shown only in text mode.
		if (frage.isSubHeading())
			return owner.textMode;

		if (!(frage.isFreetext() || frage.isWildcard()))
			return false;

		if (!owner.anonymized)
			return false;
		if (owner.publicCommentsEnabled && !frage.isPublicRep())
			return false;

		if (frage.isPersonCode())
			return false;

		boolean isWildCard = owner.isSupported(frage);

		// With no person given, tutor questions and surveys in lecturer-select mode fall back to
		// the owner's default scope before answers are looked up.
		if (person == null && (isTutorFrage || owner.survey != null && ParallelModes.isDozSelectMode(owner.survey)))
			person = owner.defaultScope;

		// With a text for questions without answers every remaining question is shown (the text
		// stands in for the answers); otherwise only questions that have answers are.
		if (Stuff.isNotEmpty(owner.emptyText))
			return true;

		return owner.hasOptions(frage, isWildCard, person);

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
	public boolean isFirstOnly() { 
		return false;
	}

	@Override
	public boolean isSingleton() { 
		return false;
	}

	@Override
	public boolean isPrintable() { 
		return false;
	}

	@Override
	public Person getFilter() { 
		// When numbers and reverse are both set, no person filter applies.
		if (owner.showNumbers && owner.reverse)
			return null;
		return owner.defaultScope;
	}

	@Override
	public boolean isFinal() { 
		return false;
	}

	@Override
	public boolean acceptsSurvey(FragenkatalogQuestionCatalog qc) { 
		return owner.acceptsSurvey(qc);
	}

	@Override
	public boolean acceptsType(PageBreakScope type) { 
		return false;
	}
}
