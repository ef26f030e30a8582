/*
 * Lets the user add one more language to the LanguageComboBox that owns this dialog, opened when
 * its OTHER_LANGUAGE entry is picked. onShow fills the inner combo with each available language
 * the owner lacks and remembers the owner's selection. validateInput appends the choice to the
 * owner, keeping OTHER_LANGUAGE last, and calls the finish listener. cancel restores the
 * remembered selection and calls the cancel listener.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.gui.AbstractDialog;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;

class AdditionalLanguageDialog
		extends AbstractDialog {

	private JComboBox languageCombo = new JComboBox<>();
	private Language previousLanguage;

	final LanguageComboBox owner;

	public AdditionalLanguageDialog(LanguageComboBox owner) {
		super("Weitere Sprache w\u00e4hlen", Application.getMainFrame());
		this.owner = owner;
	}

	@Override
	public String getName() {
		return "Weitere Sprache w\u00e4hlen";
	}

	@Override
	public void onShow() {
		languageCombo.removeAllItems();
		for(Language language: Language.getAllAvailable()) {
			if(!owner.languages.contains(language)) {
				languageCombo.addItem(language);
			}
		}

		// save current language
		previousLanguage = owner.getSelectedLanguage();
	}

	@Override
	public boolean validateInput() {

		Language selectedLanguage = (Language) languageCombo.getSelectedItem();
		// Events stay off while items are removed and re-added, so the owner ignores the
		// intermediate selections; otherwise reselecting OTHER_LANGUAGE would reopen this dialog.
		owner.setFireActionEvents(false);

		// OTHER_LANGUAGE is only checked as the last item, so it is taken out and added back after
		// the new language, e.g. [de, en, Other] becomes [de, en, fr, Other].
		boolean bOtherExisting =
				(owner.getItemAt(owner.getItemCount() - 1) == LanguageComboBox.OTHER_LANGUAGE);

		if(bOtherExisting) {
			owner.removeItem(LanguageComboBox.OTHER_LANGUAGE);
		}
		owner.languages.add(selectedLanguage);
		owner.addItem(selectedLanguage);
		if(bOtherExisting) {
			owner.addItem(LanguageComboBox.OTHER_LANGUAGE);
		}
		owner.setSelectedItem(selectedLanguage);
		owner.setFireActionEvents(true);

		if(owner.finishListener != null) {
			owner.finishListener.actionFinished();
		}
		return true;
	}

	@Override
	public void cancel() {
		super.cancel();

		if(previousLanguage != null) {
			owner.setSelectedItem(previousLanguage);
		}

		if(owner.cancelListener != null) {
			owner.cancelListener.actionCanceled("");
		}
	}

	@Override
	public JComponent createContent() {

		final JPanel panel = new ScrollablePanel();

		panel.add(GuiFactory
				.createLabel2("Bitte w\u00e4hlen Sie die Sprache, die zus\u00e4tzlich genutzt wird:"), new CC().wrap());
		panel.add(languageCombo, new CC().wrap());

		return panel;
	}
}
