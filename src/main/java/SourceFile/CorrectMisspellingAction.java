/*
 * Click handler for the translation view's text-correction button: unless copyValue(true) returns
 * true, it passes the view's selected items to translationHandler.setValue.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class CorrectMisspellingAction implements ActionListener {
    final TranslationView view;

    CorrectMisspellingAction(TranslationView translationView) {
        view = translationView;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (view.copyValue(true)) {
            return;
        }
        List list = view.collectSelectedItems(true);
        view.translationHandler.setValue(list);
    }
}
