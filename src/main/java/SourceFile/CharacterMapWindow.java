package SourceFile;

/**
 * The button that opens the character map; it always stays enabled.
 */
class CharacterMapWindow extends IconButton2 {

	CharacterMapWindow(String key, String tooltipKey) {
		super(key, tooltipKey);
	}

	/**
	 * Ignores the requested state and always enables the button, so it stays usable while others
	 * are disabled.
	 */
	@Override
	public void setEnabled2(boolean enabled) {
		super.setEnabled2(true);
	}
}
