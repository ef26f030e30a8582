/*
 * Enumerates question kinds, from free text and number recognition to selection, ranking, barcode
 * and wildcard questions.
 */
package de.talvano.common.pdf;

public enum QuestionType {
	FREETEXT_QUESTION, NUM_RECO_QUESTION, NUM_MATRIX_QUESTION, NUM_UNARY_QUESTION, MULTI_SEL_QUESTION, SINGLE_SEL_QUESTION,
	K_PRIM, CALIBRATION, MATRIKEL, BARCODE_QUESTION, PERMUTATION_QUESTION, PERSON_SELECTION_QUESTION, RANKING_QUESTION,
	WILDCARD_QUESTION
}
