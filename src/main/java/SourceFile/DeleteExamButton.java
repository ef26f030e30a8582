/*
 * Confirmation button for the exam list that wraps a DeleteExamAction bound to the same settings
 * page, and supplies its confirmation text, button label and toolbar icon.
 */
package SourceFile;

import de.talvano.zensus.configweb.OnlineExamMetadata;

public class DeleteExamButton extends ListConfirmDialog<OnlineExamMetadata> {

	final OnlineExamSettingsPage settingsPage;

	public DeleteExamButton(final OnlineExamSettingsPage settingsPage) {
		super( new DeleteExamAction( settingsPage ), "Prüfung dauerhaft vom Server löschen", "Löschen");
		this.settingsPage = settingsPage;
	}
	
	@Override
	public String getImageIconName() {
		return "tb_clear_exam_on_server";
	}

}
