/*
 * Handles the preview button. It saves pending editor input and builds preview catalogs for the
 * selected setting's languages from the setting type's default. It then hands the setting and the
 * catalogs to the preview job the controller chose and queues that job.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.actions.ActionRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class PreviewActionListener implements ActionListener {
	final PaperPreviewAction action;

	final PaperSettingListController owner;

	PreviewActionListener(final PaperSettingListController owner, final PaperPreviewAction action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		owner.host.saveToQuestionnaire();
		// getSelectedSetting is non-null only when exactly one setting is selected, which is the
		// case the preview checker permits.
		PaperSettings2 selected = owner.getSelectedSetting();

		final List<Language> languages = selected.getLanguages();

		List<FragenkatalogQuestionCatalog> catalogs = PreviewCatalogBuilder.createCatalogs(
				owner.settingType.resolveDefault(), languages);
		action.setInput(selected, catalogs);
		ActionRunner.enqueueAction(action);
	}
}
