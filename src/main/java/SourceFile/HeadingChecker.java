package SourceFile;

import de.talvano.common.Language;

import java.util.LinkedList;
import java.util.List;

/**
 * Checks text fields of all languages for hints based on a certain criterion
 *
 */
abstract class HeadingChecker {
	/**
	 * Supplies the editor language and the edited item; item must be a QuestionBlock2.
	 */
	final QuestionBlockPanel owner;

	HeadingChecker(QuestionBlockPanel owner) {
		this.owner = owner;
	}

	/**
	 * @param fields
	 * @return hint text, <code>null</code> if no message
	 */
	String findMessage(List<LargeLanguageTextRow> fields) {
		// Field i is paired with language i, so fields must be ordered like getLanguages and hold
		// at least as many entries; the first non-null message wins.
		if (isApplicable()) {
			List<Language> languages = getLanguages();
			for (int i = 0; i < languages.size(); i++) {
				String message = check(languages.get(i), fields.get(i).getText());
				if (message != null) {
					return message;
				}
			}
		}
		return null;
	}

	/**
	 * @return first item is the editor's language, then the languages of the question
	 */
	List<Language> getLanguages() {
		// Rebuilt on each call, so language changes on the item are seen.
		List<Language> languages = new LinkedList<>();
		languages.add(owner.language);
		languages.addAll(((QuestionBlock2) owner.item).getLanguages());
		return languages;
	}

	abstract boolean isApplicable();

	/**
	 * @param language not null
	 * @param text not null
	 * @return hint text, <code>null</code> if no message
	 */
	abstract String check(Language language, String text);
}
