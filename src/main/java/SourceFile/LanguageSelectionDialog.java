/*
 * Dialog in which the user picks one or more languages from an assignment panel; validateInput
 * shows an error and keeps the dialog open while none is selected. languageList is only set inside
 * createContent, so getSelectedLanguages and setSelectedLanguages depend on that having run.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.zensus.gui.dialogs.ZensusDialog;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class LanguageSelectionDialog
		extends ZensusDialog {

	/**
	 * private fields
	 */
	private static final Logger LOGGER = Logger.getLogger(LanguageSelectionDialog.class.getName());

	private ScrollablePanel panel;
	private AssignmentPanel2<Language> languageList;

	/**
	 * constructor
	 */
	public LanguageSelectionDialog() {
		build();
	}

	/**
	 * public methods
	 */
	@Override
	public String createTitle() {
		return "Sprachen wählen";
	}

	@Override
	public boolean validateInput() {

		// make sure at least one language is selected
		if(getSelectedLanguages().isEmpty()) {
			GuiFactory.showErrorDialog("Sie müssen mindestens eine Sprache wählen");
			return false;
		}

		// all ok
		return true;
	}

	@Override
	public JComponent createContent() {
		// Built once; later calls return the same panel and list, so the list's state carries over
		// to the next showing.
		if(panel == null) {

			languageList = AssignmentPanels.createLanguagePanel();

			panel = new ScrollablePanel(new LC().fill().wrapAfter(1));
			SwingHelpers.addHeading(panel, "Bitte wählen Sie die Sprache(n) aus, die verwendet werden sollen");
			panel.add(languageList, new CC().grow().push().minHeight("300").minWidth("300"));
		}

		return panel;
	}

	/**
	 * Nothing is prepared on show; the list keeps whatever selection it last had.
	 */
	@Override
	public void onShow() {
	}

	/*******************************************************************************
	 ********************************* Helper Methods ******************************
	 *******************************************************************************/

	public List<Language> getSelectedLanguages() {
		return languageList.getSelectedItems();
	}

	public void setSelectedLanguages(List<Language> questionnaireLanguages) {
		languageList.assignItems(questionnaireLanguages);
	}
}
