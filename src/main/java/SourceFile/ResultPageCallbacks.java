package SourceFile;

import de.talvano.common.Language;

/**
 * Keeps the help text in step with the language selector by saving the current text, then loading
 * the new one.
 */
class ResultPageCallbacks implements LanguageSelectionListener {
	final ResultPageSection page;

	ResultPageCallbacks(ResultPageSection page) {
		this.page = page;
	}

	@Override
	public void selectionChanged() {
		// Before loading, the text is saved under the language the selector reports now, or as the
		// shared canonical text when per-language mode is off.
		Language language = page.languageSelector.consumeLanguage();
		if (!OnlineSettings.isSimpleLayoutUseIrLanguage(ResultPageSection.currentEvaluation())) {
			language = Language.CANONICAL_LANGUAGE;
		}
		page.saveHelpText(language);
		page.loadHelpText();
	}

	@Override
	public void checkBoxChanged(ListenedCheckBox checkBox) {
		// When per-language mode is switched on, the text being edited is the shared canonical
		// text, so it is saved there before the mode changes.
		if (checkBox.isSelected() && !OnlineSettings.isSimpleLayoutUseIrLanguage(ResultPageSection.currentEvaluation())) {
			page.saveHelpText(Language.CANONICAL_LANGUAGE);
		} else {
			Language language = page.languageSelector.consumeLanguage();
			page.saveHelpText(language);
		}
		page.saveLanguageChoice();
		page.loadHelpText();
	}
}
