/*
 * Filters questions per person: a question owned by a lecturer is kept only for persons whose id
 * is in the chosen set, and every other question passes. The remaining overrides fix the rule as
 * always enabled, printable and not hidden, not limited to first or single use, not final, and
 * tied to no page break scope.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.util.Set;

/**
 * Rule for parallel events: the questions that belong to a lecturer are shown only for the
 * lecturers whose ids were chosen; all other questions pass. Without a choice (null ids) every
 * question passes.
 */
class ParallelEventRule extends QuestionRule {
	private final Set<Integer> parallelEventIds;

	ParallelEventRule(Set<Integer> parallelEventIds) {
		this.parallelEventIds = parallelEventIds;
	}

	@Override
	public boolean isVisible(Frage item, Person p) {
		// A null person also passes, so a check made without a person is never hidden by this
		// rule. An empty set, unlike null, hides every lecturer-owned question.
		if (parallelEventIds == null || p == null || !item.isOwnedByLecturer()) {
			return true;
		}
		return parallelEventIds.contains(p.getId());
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
		return true;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean acceptsType(PageBreakScope type) {
		return false;
	}
}
