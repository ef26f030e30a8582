package SourceFile;

/**
 * Forwards language selector events to the panel's language handlers.
 */
class LanguageChangeListener2 implements LanguageSelectorListener
{
	final CustomLayoutPanel panel;

	LanguageChangeListener2(final CustomLayoutPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void languageSelected()
	{
		panel.onLanguageSelected();
	}

	/**
	 * Toggling the box switches between shared and per-language texts.
	 */
	@Override
	public void checkBoxToggled(final ListenedCheckBox checkBox)
	{
		panel.onLanguageChanged();
	}
}
