/*
 * Handles the import button by saving pending editor input and then starting the import dialog,
 * which getToolbarItems has linked to this list.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImportActionListener implements ActionListener {
	final PaperSettingListController owner;

	ImportActionListener(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		owner.host.saveToQuestionnaire();
		owner.importAction.runImport();
	}
}
