/*
 * Binds a check box to a yes/no setting stored in the application database: load sets the box from
 * the stored boolean and save writes the box state back. When the setting's usage text is not
 * null, addTo also adds a button beside the box, and that button is kept in the static field that
 * all settings share.
 */
package SourceFile;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

class CheckBoxSetting extends Setting
{
	private final JCheckBox checkBox;
	private final String label;
	/** Text of the check box and the button shown beside it. */
	private final String text;
	private final YesNoSetting2 setting;

	public CheckBoxSetting(YesNoSetting2 setting) {
		this.checkBox = GuiFactory.createCheckBox(setting.getName(), true);
		this.text=setting.getName();
		this.label = setting.formatUsage(Application.getDatabase());
		this.setting = setting;
	}

	public CheckBoxSetting(YesNoSetting2 setting, String mText)
	{
		// The caller's text replaces the setting's name, both as the check box caption and as the
		// text of the button added beside it.
		this.text = mText;
		this.checkBox = GuiFactory.createCheckBox(text, true);
		this.label = setting.formatUsage(Application.getDatabase());
		this.setting = setting;
	}
	@Override
	public void addTo(JPanel controlPanel)
	{
		CC cc = new CC().spanX(2);

		controlPanel.add(this.checkBox, cc);
		if (this.label != null)
		{
			sharedButton = GuiFactory.createButton(this.text,label);
			controlPanel.add(sharedButton, "");
			cc.setSplit(2);
		}
	}

	@Override
	public void load()
	{
		checkBox.setSelected(setting.getBoolean(Application.getDatabase()));
	}

	@Override
	public void save()
	{
		setting.setBoolean(Application.getDatabase(), checkBox.isSelected());
	}

	public Boolean isChecked() {
		return checkBox.isSelected();
	}

	@Override
	public void setEnabledState(boolean state) {
		checkBox.setEnabled(state);
	}

	@Override
	public Object getValue()
	{
		return isChecked();
	}
}
