/*
 * Value class with four final fields; equals and hashCode both use all four, so hash sets and maps
 * stay consistent.
 */
package SourceFile;

import java.util.Objects;

/**
 * Identifies the rating that was made for one answer: the course, the person, the answer text and
 * the question. Two keys with the same four values are equal, so a set holds each rating once.
 */
class AnswerKey {
  final int veranstaltungId;
  final int personId;
  final String answer;
  final int questionId;

  AnswerKey(int veranstaltungId, int personId, String answer, int questionId) {
    this.veranstaltungId = veranstaltungId;
    this.personId = personId;
    this.answer = answer;
    this.questionId = questionId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AnswerKey)) return false;
    AnswerKey that = (AnswerKey) o;
    // The answer is compared with Objects.equals, so two keys with null answers and the same other
    // values are equal.
    return veranstaltungId == that.veranstaltungId && personId == that.personId
        && questionId == that.questionId && Objects.equals(answer, that.answer);
  }

  @Override
  public int hashCode() {
    return Objects.hash(veranstaltungId, personId, answer, questionId);
  }
}
