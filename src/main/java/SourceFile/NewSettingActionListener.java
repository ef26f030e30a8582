/*
 * Handles the new-setting button. It saves pending editor input, gives the dialog the controller's
 * current setting type as its context, and then runs the dialog.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewSettingActionListener implements ActionListener {
	final PaperSettingListController owner;

	NewSettingActionListener(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		owner.host.saveToQuestionnaire();
		owner.newDialog.setContext(owner.settingType);
		ActionRunner.execute(owner.newDialog);
	}
}
