/*
 * Handles the set-as-standard button. After saving editor input, it stores the single selected
 * setting as the database's standard setting, saves the database and reloads the list model. It
 * does this only when exactly one setting is selected and the editor reports no error.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetAsDefaultActionListener implements ActionListener {
	final PaperSettingListController owner;

	SetAsDefaultActionListener(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		owner.host.saveToQuestionnaire();
		PaperSettings2 selectedSetting = owner.getSelectedSetting();
		if (selectedSetting != null) {
			if (owner.host.getErrorMessage() == null) {
				Application.getDatabase().setStandardSetting(selectedSetting);
				Application.getDatabase().save();
				owner.model.reload();
			}
		}

	}
}
