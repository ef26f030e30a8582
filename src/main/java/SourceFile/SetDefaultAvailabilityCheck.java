/*
 * Set-default is applicable for exactly one selected element that is not already a default
 * setting. No selection, several selected elements, or a default setting each yield a message
 * explaining why it is not.
 */
package SourceFile;

import java.util.Collection;

class SetDefaultAvailabilityCheck implements ApplicabilityChecker {
	SetDefaultAvailabilityCheck(final PaperSettingListController owner) {

	}

	@Override
	public String reasonNotApplicableFor(final Collection<?> elements) {
		if (elements != null && !elements.isEmpty()) {
			if (elements.size() > 1) {
				return Messages.getString("pqsettings.more.than.one.selected.tt");
			} else {
				Object selected = elements.iterator().next();
				if (selected instanceof PaperSettings2 && ((PaperSettings2) selected).isDefault()) {
					return "Die gewählte Einstellung stellt bereits Vorgabewerte dar.";
				}
				return null;
			}
		} else {
			return Messages.getString("pqsettings.nothing.selected.tt");
		}
	}
}
