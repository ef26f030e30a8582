/*
 * Applicability checker that returns null for every selection; the controller attaches it to the
 * import button.
 */
package SourceFile;

import java.util.Collection;

class AlwaysApplicableCheck implements ApplicabilityChecker {
	AlwaysApplicableCheck(final PaperSettingListController owner) {

	}

	@Override
	public String reasonNotApplicableFor(final Collection<?> elements) {
		return null;
	}
}
