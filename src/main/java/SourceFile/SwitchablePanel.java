/*
 * A filename pattern setting that reports itself hidden and enables or disables only its pattern
 * field and help button.
 */
package SourceFile;

class SwitchablePanel extends FilenamePatternSetting {
	@Override
	public void setEnabledState(final boolean enabled) {
		patternField.setEnabled(enabled);
		helpButton.setEnabled(enabled);
	}

	@Override
	protected boolean isHidden() {
		return true;
	}
}
