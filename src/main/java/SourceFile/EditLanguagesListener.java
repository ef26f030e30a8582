/*
 * Button action that asks the print-layout view from CatalogPerspective.getPrintLayout() to show
 * its language settings, and does nothing when that view is null.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditLanguagesListener implements ActionListener {
    EditLanguagesListener(LanguageTextsPanel panel) {
    }


    @Override
    public void actionPerformed(ActionEvent ae) {
        TranslationView perspective = CatalogPerspective.getPrintLayout();
        if (perspective != null) {
            perspective.showLanguageSettings();
        }

    }
}
