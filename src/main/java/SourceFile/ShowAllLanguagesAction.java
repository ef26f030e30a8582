/*
 * Switches a LanguageListPanel to show every available language and lets its table grow. The
 * action sets the panel's showingAll flag and language list, refreshes the table and re-adds the
 * panel to its parent with the new layout constraints; the check blocks it while all are already
 * shown, until setSurvey clears the flag.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

public class ShowAllLanguagesAction extends ParameterizedAction {

	public ShowAllLanguagesAction(LanguageListPanel languageListPanel) {
		this.panel = languageListPanel;
	}

	private final LanguageListPanel panel;

	@Override
	public String getDescription() {
		return "Zeigt alle Sprachen an";
	}

	@Override
	public void execute(){
		// The flag must be set before getLayoutConstraints is called below, or the fixed-height
		// constraint would be chosen.
		panel.showingAll = true;
		panel.selectedLanguages = Language.getAllAvailable();
		panel.refreshTable();
		((MigPanel) panel.getMainComponent().getParent()).add(panel.getMainComponent(), panel.getLayoutConstraints());

	}

	@Override
	public String getName() {
		return "Alle Sprachen anzeigen";
	}

	@Override
	public String getImageIconName() {
		return "tb_show";
	}

	@Override
	public DuplexMode progressDialogLevel() {
		return DuplexMode.NONE;
	}

	@Override
	public String check(Object object) {
		return validateShowAll((List<Language>)object);
	}

	public String validateShowAll(List<Language> selection) {
		if (panel.showingAll ) return "Es werden bereits alle gezeigt";
		return null;
	}

}
