/*
 * Decides the clear button's state: the trash job's formatValue for the selection serves as the
 * not-applicable reason.
 */
package SourceFile;

import java.util.Collection;

class ClearEnabler implements ReportApplicabilityChecker {
	final AbstractQuestionController owner;

	ClearEnabler(AbstractQuestionController controller) {
		this.owner = controller;
	}

	@Override
	public String reasonNotApplicableFor(Collection<? extends Item<?>> context) {
		return owner.trashJob.formatValue(context);
	}

}
