/*
 * Composite map key of a question id and a language, comparing both by value so that two keys
 * built separately find the same cached image.
 */
package SourceFile;

import de.talvano.common.Language;

import java.util.Objects;

/**
 * Key of a cached question image: the question id and the language of the image.
 */
class QuestionImageKey {

	final Integer questionId;
	final Language language;

	QuestionImageKey(Integer questionId, Language language) {
		this.questionId = questionId;
		this.language = language;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		QuestionImageKey other = (QuestionImageKey) o;
		// Objects.equals makes a null id or language match only another null.
		return Objects.equals(questionId, other.questionId) && Objects.equals(language, other.language);
	}

	@Override
	public int hashCode() {
		return Objects.hash(questionId, language);
	}

	@Override
	public String toString() {
		return "QuestionImageKey[" + questionId + ", " + language + "]";
	}
}
