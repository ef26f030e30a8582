/*
 * Handles the export button. It saves pending editor input, then passes the current selection to
 * the shared exporter and queues it; with nothing selected it stops after the save.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class ExportActionListener implements ActionListener {
	final PaperSettingListController owner;

	ExportActionListener(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		owner.host.saveToQuestionnaire();
		List<PaperSettings2> selected = owner.getSelectedSettings();
		if (selected.isEmpty()) {
			return;
		}
		owner.exportAction.setPaperSettings(selected);
		ActionRunner.enqueueAction(owner.exportAction);
	}
}
