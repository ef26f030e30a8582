/*
 * Answers a language query with the course's response languages; the private constructor makes
 * INSTANCE the only object callers can use.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

public class ConfiguredLanguageProvider implements LanguageProvider {

    public static final ConfiguredLanguageProvider INSTANCE = new ConfiguredLanguageProvider();

    private ConfiguredLanguageProvider() {
    }

    @Override
    public List<Language> getLanguages(Course course) {
        return course.getResponseLanguages();
    }

}
