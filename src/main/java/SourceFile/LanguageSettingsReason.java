/*
 * Enabler rule for the language-settings button, deciding from the view's common catalog instead
 * of the passed collection. No catalog, a linked catalog, or a NonUniformTypeException from
 * getCommonType each give a reason text; only a single unlinked catalog returns null.
 */
package SourceFile;

import java.util.Collection;

class LanguageSettingsReason implements EnablerRule {
    final TranslationView view;

    LanguageSettingsReason(TranslationView translationView) {
        view = translationView;
    }

    @Override
    public String reasonNotApplicableFor(Collection<? extends Item<?>> collection) {
        try {
            Survey survey = view.getCommonType();
            if (survey == null) {
                return "Kein Katalog gew\u00e4hlt";
            } else if (!survey.isLinked()) {
                return null;
            } else {
                return "Der Katalog ist verkn\u00FCpft";
            }
        } catch (NonUniformTypeException e) {
            return "Es kann nur ein Katalog gleichzeitig ge\u00E4ndert werden.";
        }
    }
}
