package SourceFile;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.CC;

/**
 * Single-line text setting: a label with the setting's name and a text field that is loaded from
 * and saved to the current database.
 */
class TextFieldSetting extends Setting {

	private final TextSetting2 setting;

	private final JTextField textField;

	public TextFieldSetting(TextSetting2 setting) {
		this.setting = setting;
		this.textField = GuiFactory.createTextField(20);
	}

	@Override
	public void addTo(JPanel panel) {
		panel.add(GuiFactory.createLabel2(setting.getName()), new CC().newline());
		panel.add(textField, new CC().growX());
	}

	@Override
	public void load() {
		textField.setText(setting.getValue(Application.getDatabase()));
	}

	@Override
	public void save() {
		setting.setValue(Application.getDatabase(), textField.getText());
	}

	@Override
	public void setEnabledState(boolean enabled) {
		textField.setEnabled(enabled);
	}

	@Override
	public Object getValue() {
		return textField.getText();
	}
}
