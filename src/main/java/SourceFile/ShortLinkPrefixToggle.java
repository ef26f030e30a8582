/*
 * Check box for the short-link catch-all portal setting. resetState copies the stored value into
 * the box without firing events, and applyState writes the box back.
 */
package SourceFile;

import javax.swing.JButton;

/**
 * toggle for the option that allows short links without prefix
 */
public class ShortLinkPrefixToggle  extends CheckBox {

	public ShortLinkPrefixToggle() {
		super(PortalSettings.shortlinkCatchAll.getKey(), null);
	}

	public boolean confirmUncheck() {
		// Asks only when the stored setting is on and the box has just been cleared; in every
		// other case it returns false.
		if (PortalSettings.isShortlinkCatchAll() && !isSelected()) {
			boolean confirmed = ComponentFactory.askConfirmation("Warnung", String.format("""
					<html><p>Achtung: Wenn Sie die Option \\"%s\\" ausschalten,<br>\
					werden bereits veröffentlichte Kurzlinks ohne das Präfix ungültig. \
					Schalten Sie also diese Option nur dann aus, wenn keine solchen Links im Umlauf sind.<p>\
					Option wirklich ausschalten?</html>""", PortalSettings.shortlinkCatchAll.getKey()));
			if (!confirmed) {
				// If the user declines, the box is silently checked again and true is returned to
				// show the uncheck was cancelled.
				setSelectedSilently(true);
			}
			return !confirmed;
		}
		return false;
	}


	public JButton createButton() {
		return ComponentFactory.createButton(PortalSettings.shortlinkCatchAll.getKey(), PortalSettings.shortlinkCatchAll.getUsageText());
	}

	public void resetState() {
		setSelectedSilently(PortalSettings.isShortlinkCatchAll());
	}

	public void applyState() {
		PortalSettings.setShortlinkCatchAll(isSelected());
	}
}
