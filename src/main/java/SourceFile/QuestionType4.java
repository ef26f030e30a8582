/*
 * Kinds of survey question, which drive display and weighting.
 */
package SourceFile;

public enum QuestionType4 {
    NUMERIC_QUESTION,
    SCALED_QUESTION,
    SINGLE_CHOICE_QUESTION,
    SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS,
    MULTIPLE_CHOICE_QUESTION,
    DATE_QUESTION
}
