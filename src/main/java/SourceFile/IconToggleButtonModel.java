package SourceFile;

import javax.swing.JToggleButton;

/**
 * Model counterpart of the button's forceEnabled override.
 */
class IconToggleButtonModel extends JToggleButton.ToggleButtonModel {

	final IconToggleButton2 button;

	IconToggleButtonModel(IconToggleButton2 button) {
		super();
		this.button = button;
	}

	@Override
	public boolean isEnabled() {

		return button.forceEnabled || super.isEnabled();
	}
}
