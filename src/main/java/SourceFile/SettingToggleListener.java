/*
 * Persists a menu checkbox's state: on each action event it writes the checkbox's current
 * selection to Config under the key given at construction.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

class SettingToggleListener implements ActionListener {
	private JCheckBoxMenuItem checkBox;
	private String settingKey;

	public SettingToggleListener(JCheckBoxMenuItem checkBox, String settingKey) {
		this.checkBox = checkBox;
		this.settingKey = settingKey;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Config.setBoolean(settingKey, checkBox.isSelected());
	}

}
