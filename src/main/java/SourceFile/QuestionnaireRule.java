/*
 * Rule for the questionnaire scope and the paper channel, optionally narrowed by a delegate that
 * can veto questions and validity. In QuestorPro mode a question shows only if its media types
 * include the paper channel; otherwise tutor questions are hidden unless includeHidden is set. It
 * is first-only, a singleton, separate and unlimited, prints as secondary questions, and accepts
 * every block as compatible.
 */
package SourceFile;

import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import org.jetbrains.annotations.Nullable;

public class QuestionnaireRule extends QuestionRule {
	private final boolean includeHidden;

	/**
	 * Null when built with the one-argument constructor; then nothing is vetoed and validity falls
	 * back to the base.
	 */
	private final QuestionRule delegate;

	public QuestionnaireRule(boolean includeHidden) {
		this.includeHidden = includeHidden;
		this.delegate = null;
	}

	public QuestionnaireRule(boolean includeHidden, QuestionRule delegate) {
		this.includeHidden = includeHidden;
		this.delegate = delegate;
	}

	@Override
	@Nullable
	protected QuestionnaireChannel getMode() {
		return QuestionnaireChannel.PAPER;
	}

	@Override
	public boolean isVisible(Frage item, Person p) {
		if (delegate != null && !delegate.isVisible(item, p)) {
			return false;
		}

		if (Initializer.isQuestorPro()) {
			// getMode always returns PAPER here, so the null test only changes results for
			// subclasses that override it.
			return getMode() == null || item.getMediaTypes().contains(getMode());
		} else {
			return includeHidden || !item.isTutor();
		}
	}

	@Override
	public boolean isFirstOnly() {
		return true;
	}

	@Override
	public boolean isPrintable() {
		return true;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	@Override
	public boolean isValid() {
		if (delegate != null && !delegate.isValid()) {
			return false;
		}
		return super.isValid();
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
		return type == PageBreakScope.QUESTIONNAIRE;
	}

	@Override
	public boolean isFinal() {
		return false;
	}

	@Override
	public boolean isSeparate() {
		return true;
	}

	@Override
	public QuestionPlacement getPlacement() {
		return QuestionPlacement.SECONDARY_QUESTIONS;
	}

	@Override
	public boolean isUnlimited() {
		return true;
	}

	@Override
	public boolean isCompatible(QuestionBlock3 row) {
		return true;
	}
}
