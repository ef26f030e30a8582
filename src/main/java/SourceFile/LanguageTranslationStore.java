/*
 * Language-aware TranslationStore: returning true from isLanguageAware makes the base class read
 * and write a lang column. Each accessor here calls load() before reaching the per-language data,
 * and the store is marked modified only when a value really changes.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.SortedSet;

import org.jetbrains.annotations.NonNls;

public class LanguageTranslationStore<T extends DbEntity> extends TranslationStore<T> {

	public LanguageTranslationStore(T type, @NonNls String table) {
		super(type, table);
	}

	@Override
	public boolean isLanguageAware() {
		return true;
	}

	@Override
	public String getValue(String qmk, Language language) {
		load();
		return super.getValue(qmk, language);
	}

	public void setLocalizedValue(String qmk, Language language, String value) {
		load();

		if (super.setValue(qmk, language, value)) {
			markModified();
		}
	}

	@Override
	public SortedSet<Language> getLanguages() {
		load();
		return super.getLanguages();
	}
}
