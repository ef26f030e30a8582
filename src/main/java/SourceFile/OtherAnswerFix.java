/*
 * Holds, in immutable fields, one stored answer that is to be replaced by its canonical text,
 * together with the ids needed to find the answer and the rating made for it.
 */
package SourceFile;

/**
 * One raw data answer that holds a language specific "other" answer text and is to be rewritten
 * to the canonical one.
 */
class OtherAnswerFix {
  final int id;
  final int questionId;
  final int personId;
  final String answer;
  final int veranstaltungId;
  final String canonicalAnswer;

  OtherAnswerFix(int id, int questionId, int personId, String answer, int veranstaltungId,
                 String canonicalAnswer) {
    this.id = id;
    this.questionId = questionId;
    this.personId = personId;
    this.answer = answer;
    this.veranstaltungId = veranstaltungId;
    this.canonicalAnswer = canonicalAnswer;
  }

  /**
   * @return the key of the rating that was made for the old answer
   */
  AnswerKey ratingKey() {
    // Built from the old answer text rather than canonicalAnswer, so it matches ratings recorded
    // before the rewrite.
    return new AnswerKey(veranstaltungId, personId, answer, questionId);
  }
}
