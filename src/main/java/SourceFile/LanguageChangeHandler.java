/*
 * Routes language selector events to the editor: first the language-set hook, then a save for any
 * language the selector hands out, then loading of the selected language's text.
 */
package SourceFile;

import de.talvano.common.Language;

class LanguageChangeHandler implements LanguageSelectionListener {
    final CustomPageEditor editor;

    LanguageChangeHandler(CustomPageEditor editor) {
        this.editor = editor;
    }

    @Override
    public void selectionChanged() {
        editor.onLanguageSetChanged();
        // consumeLanguage may return null; then nothing is saved before the text reload.
        Language language = editor.languageSelector.consumeLanguage();
        if (language != null) {
            editor.applyLanguage(language);
        }

        Language selected = editor.languageSelector.getSelectedLanguage();
        editor.refreshLanguageText(selected);
    }

    @Override
    public void checkBoxChanged(ListenedCheckBox check) {
        // With no language selected, a checkbox change is handled like a selection change;
        // otherwise the text is saved for the canonical language before the selected language's
        // text is reloaded.
        if (editor.languageSelector.isNoLanguageSelected()) {
            selectionChanged();
        } else {
            editor.applyLanguage(Language.CANONICAL_LANGUAGE);
            Language language = editor.languageSelector.getSelectedLanguage();
            editor.refreshLanguageText(language);
        }
    }
}
