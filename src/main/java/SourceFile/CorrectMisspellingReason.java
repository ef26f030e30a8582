/*
 * Enabler rule for the same correction button: it ignores the passed collection and returns
 * translationHandler.formatValue of the view's selected items, where null enables the button.
 */
package SourceFile;

import java.util.Collection;
import java.util.List;

class CorrectMisspellingReason implements EnablerRule {
    final TranslationView view;

    CorrectMisspellingReason(TranslationView translationView) {
        view = translationView;
    }

    @Override
    public String reasonNotApplicableFor(Collection<? extends Item<?>> collection) {
        List list = view.collectSelectedItems(true);
        return view.translationHandler.formatValue(list);
    }
}
