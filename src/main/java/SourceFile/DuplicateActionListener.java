/*
 * Handles the duplicate button. It saves the editor's pending input and asks for confirmation only
 * when more than one setting is selected. It then passes the selection to the shared duplicate
 * task's validateSelection and queues that task.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class DuplicateActionListener implements ActionListener {
	final PaperSettingListController owner;

	DuplicateActionListener(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		owner.host.saveToQuestionnaire();
		List<PaperSettings2> selected = owner.getSelectedSettings();
		if (selected.size() > 1) {
			if (!GuiFactory.confirm("Wirklich duplizieren?",
					"Wollen Sie die gewählten Einstellungen wirklich duplizieren?")) {
				return;
			}
		}
		owner.duplicateAction.validateSelection(selected);
		ActionRunner.enqueueAction(owner.duplicateAction);
	}
}
