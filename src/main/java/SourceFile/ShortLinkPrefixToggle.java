package SourceFile;

import javax.swing.JButton;

/**
 * toggle for the option that allows short links without prefix
 */
public class ShortLinkPrefixToggle  extends CheckBox {

	public ShortLinkPrefixToggle() {
		super(DateUtils2.shortlinkCatchAll.getKey(), null);
	}

	public boolean confirmUncheck() {
		// Confirmation is asked only when the stored option is on and the box has just been
		// cleared.
		if (DateUtils2.isShortlinkCatchAll() && !isSelected()) {
			boolean confirmed = ComponentFactory.askConfirmation("Warnung", String.format("""
					<html><p>Achtung: Wenn Sie die Option \\"%s\\" ausschalten,<br>\
					werden bereits veröffentlichte Kurzlinks ohne das Präfix ungültig. \
					Schalten Sie also diese Option nur dann aus, wenn keine solchen Links im Umlauf sind.<p>\
					Option wirklich ausschalten?</html>""", DateUtils2.shortlinkCatchAll.getKey()));
			if (!confirmed) {
				// When the user cancels, the box is ticked again without firing listeners.
				setSelectedSilently(true);
			}
			// Returns true when the uncheck was cancelled.
			return !confirmed;
		}
		return false;
	}


	public JButton createButton() {
		return ComponentFactory.createButton(DateUtils2.shortlinkCatchAll.getKey(), DateUtils2.shortlinkCatchAll.getType());
	}

	public void resetState() {
		setSelectedSilently(DateUtils2.isShortlinkCatchAll());
	}

	public void applyState() {
		DateUtils2.setShortlinkCatchAll(isSelected());
	}
}
