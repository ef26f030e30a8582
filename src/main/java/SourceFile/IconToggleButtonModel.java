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

	/**
	 * The super constructor asks this before the button is set.
	 */
	@Override
	public boolean isEnabled() {

		return (button != null && button.forceEnabled) || super.isEnabled();
	}
}
