/*
 * Handles the delete toolbar button. It saves the editor's pending input and asks for
 * confirmation, with a singular or plural question depending on how many settings are selected. If
 * confirmed, it hands the selection to the controller's shared delete task as its parameter and
 * queues that task.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class ClearActionListener implements ActionListener {
	final PaperSettingListController owner;

	ClearActionListener(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		owner.host.saveToQuestionnaire();
		List<PaperSettings2> selected = owner.getSelectedSettings();
		String count;
		if (selected.size() > 1) {
			count = "Wollen Sie die gewählten Einstellungen wirklich löschen?";
		} else {
			count = "Wollen Sie die gewählte Einstellung wirklich löschen?";
		}

		if (!GuiFactory.confirm("Wirklich löschen?", count)) {
			return;
		}
		owner.clearAction.setParameter(selected);
		ActionRunner.enqueueAction(owner.clearAction);
	}
}
