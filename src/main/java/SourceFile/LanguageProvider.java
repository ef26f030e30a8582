/*
 * Strategy that chooses which languages apply to a given course.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.List;

public interface LanguageProvider {

	List<Language> getLanguages(Course courseBrowser);

}
