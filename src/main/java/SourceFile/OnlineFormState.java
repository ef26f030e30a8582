/*
 * Question rule for the online preview: it accepts no page-break scope, is never the default rule
 * and reports the ONLINE channel as its mode.
 */
package SourceFile;

import org.jetbrains.annotations.Nullable;

class OnlineFormState extends QuestionnaireRule {
	OnlineFormState(OnlinePreview onlinePreview, boolean hasAdditionalLecturers) {
		super(hasAdditionalLecturers);
	}

	@Override
	public boolean acceptsType(PageBreakScope type) {
		return false;
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Nullable
    @Override
	protected QuestionnaireChannel getMode() {
		return QuestionnaireChannel.ONLINE;
	}
}
