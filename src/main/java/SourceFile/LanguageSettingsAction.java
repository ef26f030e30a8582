/*
 * Click handler for the translation view's language-settings button: unless copyValue(true)
 * returns true, it calls showLanguageSettings.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LanguageSettingsAction implements ActionListener {
    final TranslationView view;

    LanguageSettingsAction(TranslationView translationView) {
        view = translationView;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (view.copyValue(true)) {
            return;
        }
        view.showLanguageSettings();
    }
}
