/*
 * Forwards language box events to its panel: a changed selection calls onLanguageSelected and a
 * toggled checkbox calls onLanguageChanged.
 */
package SourceFile;

class LanguageChangeListener2 implements LanguageSelectionListener
{
	final CustomLayoutPanel panel;

	LanguageChangeListener2(final CustomLayoutPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void selectionChanged()
	{
		panel.onLanguageSelected();
	}

	@Override
	public void checkBoxChanged(final ListenedCheckBox checkBox)
	{
		panel.onLanguageChanged();
	}
}
