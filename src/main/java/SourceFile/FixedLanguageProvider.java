/*
 * Returns the list given at construction for every course, ignoring the course argument; the list
 * is stored as passed, not copied.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

public class FixedLanguageProvider implements LanguageProvider {

	private final List<Language> languages;

	public FixedLanguageProvider(List<Language> languages) {
		this.languages = languages;
	}

	@Override
	public List<Language> getLanguages(Course course) {
		return languages;
	}

}
