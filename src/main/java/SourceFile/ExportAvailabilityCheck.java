/*
 * Export is applicable for any non-empty selection; an empty one yields the message that nothing
 * is selected.
 */
package SourceFile;

import java.util.Collection;

class ExportAvailabilityCheck implements ApplicabilityChecker {
	ExportAvailabilityCheck(final PaperSettingListController owner) {

	}

	@Override
	public String reasonNotApplicableFor(final Collection<?> elements) {
		if (elements.isEmpty()) {
			return "Es ist keine Einstellung ausgewählt.";
		} else {
			return null;
		}
	}
}
