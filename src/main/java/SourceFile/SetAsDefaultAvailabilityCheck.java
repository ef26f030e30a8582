/*
 * Decides whether set-as-standard applies. It needs exactly one selected element, which must be
 * neither a default setting nor already the database's standard setting for the controller's kind.
 * Each failed condition returns its own message. An element that is not a paper setting passes
 * without further checks.
 */
package SourceFile;

import java.util.Collection;

class SetAsDefaultAvailabilityCheck implements ApplicabilityChecker {
	final PaperSettingListController owner;

	SetAsDefaultAvailabilityCheck(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public String reasonNotApplicableFor(final Collection<?> elements) {
		if (elements != null && !elements.isEmpty()) {
			if (elements.size() > 1) {
				return Messages.getString("pqsettings.more.than.one.selected.tt");
			} else {
				Object selected = elements.iterator().next();
				if (selected instanceof PaperSettings2) {
					PaperSettings2 pqs = (PaperSettings2) selected;

					if (pqs.isDefault()) {
						return Messages.getString("pqsettings.can.not.set.as.default.tt");
					} else {
						Object defaultSetting = Application.getDatabase().getStandardSetting(
								owner.settingType);
						if (pqs.equals(defaultSetting)) {
							return Messages.getString("pqsettings.is.set.as.default.tt");
						}
					}

				}
				return null;
			}
		} else {
			return Messages.getString("pqsettings.nothing.selected.tt");
		}
	}
}
