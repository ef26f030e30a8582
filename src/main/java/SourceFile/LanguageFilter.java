/*
 * Predicate for the language assignment panel that matches a language only when the owning dialog
 * has a catalog and that catalog contains the language.
 */
package SourceFile;

import de.talvano.common.Language;

class LanguageFilter extends CollectionPredicate<Language> {
    final LanguageSettingsDialog owner;

    LanguageFilter(LanguageSettingsDialog languageSettingsDialog) {
        super();
        this.owner = languageSettingsDialog;
    }

    @Override
    public boolean matches(Language item) {
        return owner.catalog != null && owner.catalog.containsLanguage(item);
    }
}
