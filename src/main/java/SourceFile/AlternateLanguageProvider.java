/*
 * Answers a language query with the languages the course reports for its groups, through the
 * single shared INSTANCE, since the constructor is private.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

public class AlternateLanguageProvider implements LanguageProvider {

    private AlternateLanguageProvider() {
    }

    public static AlternateLanguageProvider INSTANCE = new AlternateLanguageProvider();

    @Override
    public List<Language> getLanguages(Course course) {
        return course.getLanguagesInGroups();
    }

}
