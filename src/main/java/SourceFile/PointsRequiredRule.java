/*
 * Wraps another applicability checker and gives the inapplicable-item check priority over the
 * delegate's answer.
 */
package SourceFile;

import java.util.Collection;

import one.util.streamex.StreamEx;

/**
 * Rejects the selection if any item is not applicable, otherwise delegates.
 */
class PointsRequiredRule implements ReportApplicabilityChecker {

	
	public PointsRequiredRule(ReportApplicabilityChecker delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> items) {
		// anyMatch stops at the first inapplicable item. An empty collection matches nothing and
		// goes straight to the delegate.
		if (StreamEx.of(items).anyMatch(item -> !item.isApplicable())) {
			return ExamPart.DUPLICATE_ERROR_MESSAGE;
		}
		
		return delegate.reasonNotApplicableFor(items);
	}
	
	private final ReportApplicabilityChecker delegate;
}
