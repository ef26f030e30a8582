/*
 * Enables the delete button by asking the delete task whether the controller's current selection
 * can be deleted; the passed elements are not consulted.
 */
package SourceFile;

import java.util.Collection;

class ClearAvailabilityCheck implements ApplicabilityChecker {
	final PaperSettingListController owner;

	ClearAvailabilityCheck(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public String reasonNotApplicableFor(final Collection<?> elements) {
		return owner.clearAction.checkDeletable(owner.getSelectedSettings());
	}
}
