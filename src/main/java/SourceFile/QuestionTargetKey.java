/*
 * Key that combines a question, an optional person and a flag; two keys are equal only when all
 * three match.
 */
package SourceFile;

import java.util.Objects;

/**
 * Schlüssel aus Frage, Person und Kennzeichen
 */
public class QuestionTargetKey {
	/**
	 * May be null; equals and hashCode treat two null persons as equal.
	 */
	private Person	person;
	/**
	 * Must be non-null, since equals and hashCode call it directly.
	 */
	IndicatorGroup question;
	private boolean	flagged;

	QuestionTargetKey(IndicatorGroup question, Person person, boolean flagged) {

		this.flagged = flagged;
		this.question = question;
		this.person = person;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public IndicatorGroup getQuestion() {
		return question;
	}

	public Person getPerson() {
		return person;
	}

	@Override
	public boolean equals(Object o) {
		if ( this == o ) {
			return true;
		}
		if ( o == null || getClass() != o.getClass() ) {
			return false;
		}

		QuestionTargetKey that = (QuestionTargetKey) o;

		if ( flagged != that.flagged ) {
			return false;
		}
		if ( !question.equals(that.question) ) {
			return false;
		}
		//noinspection SimplifiableIfStatement
		if ( !Objects.equals(person, that.person) ) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// A null person hashes as 0. Example: with question hash h and flagged true, the result is
		// 31*h + 1.
		int result = person != null ? person.hashCode() : 0;
		result = 31 * result + question.hashCode();
		result = 31 * result + ( flagged ? 1 : 0 );
		return result;
	}
}
