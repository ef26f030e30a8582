/*
 * Keeps only the paper settings among the given elements and logs every other element as severe.
 * It then lets the duplicate task's validateSelection decide whether those settings can be
 * duplicated; the text it returns is the reason given when duplication is not applicable.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

class DuplicateAvailabilityCheck implements ApplicabilityChecker {
	final PaperSettingListController owner;

	DuplicateAvailabilityCheck(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public String reasonNotApplicableFor(final Collection<?> elements) {
		List<PaperSettings2> pqs = new ArrayList<PaperSettings2>();
		for (Object elem : elements) {
			if (elem instanceof PaperSettings2) {
				pqs.add((PaperSettings2) elem);
			} else {
				PaperSettingListController.logger.log(Level.SEVERE, "Element should be a pqs but is not: " + elem);
			}
		}
		return owner.duplicateAction.validateSelection(pqs);
	}
}
