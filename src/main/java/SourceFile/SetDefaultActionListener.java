/*
 * Handles the set-default button. After saving editor input and confirming with the first selected
 * setting's name, it makes that setting's values the project's default for new settings and
 * reloads the list for the current kind.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetDefaultActionListener implements ActionListener {
	final PaperSettingListController owner;

	SetDefaultActionListener(final PaperSettingListController owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		owner.host.saveToQuestionnaire();
		// The set-default checker permits exactly one selected element, so the first one is the
		// only one.
		PaperSettings2 ps = owner.getSelectedSettings().get(0);
		String message = "Wollen Sie die Werte der Einstellung \"" + ps.getName10()
				+ "\" wirklich als Vorgabe für neue Papierfragebogeneinstellungen setzen?";

		if (!GuiFactory.confirm("Bestätigung", message)) {
			return;
		}
		ps.updateScopeDefault(Application.getProject());

		owner.reloadSettings(owner.settingType);
	}
}
