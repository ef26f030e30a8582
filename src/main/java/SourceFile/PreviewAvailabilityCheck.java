/*
 * Preview is applicable only for exactly one selected element. A null or empty selection and a
 * multiple selection each return their own message key's text.
 */
package SourceFile;

import java.util.Collection;

class PreviewAvailabilityCheck implements ApplicabilityChecker {

	PreviewAvailabilityCheck(final PaperSettingListController owner) {

	}

	@Override
	public String reasonNotApplicableFor(final Collection<?> elements) {
		if (elements != null && !elements.isEmpty()) {
			if (elements.size() > 1) {
				return Messages.getString("pqsettings.more.than.one.selected.tt");
			}

			return null;

		} else {
			return Messages.getString("pqsettings.nothing.selected.tt");
		}
	}

}
