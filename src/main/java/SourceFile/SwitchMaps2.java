/*
 * Two arrays, indexed by the ordinal of a RecoState or QuestionType constant, give each listed
 * constant a fixed case number counting from 1; constants not listed keep the default 0. Because
 * the arrays are filled from ordinals when the class loads, the case numbers stay the same even if
 * the constants' order changes.
 */
package SourceFile;

import de.talvano.common.pdf.QuestionType;
import de.talvano.zensus.paper.RecoState;

// Lookup tables from enum ordinals to switch case numbers.
class SwitchMaps2 {
    /**
     * Sized to QuestionType.values().length and filled in the static block, after the RecoState
     * table.
     */
    static final int[] QUESTION_TYPE_MAP;
    /**
     * Example: RECO_STATE_MAP[RecoState.EMPTY.ordinal()] is 3 whatever ordinal EMPTY has.
     */
    static final int[] RECO_STATE_MAP = new int[RecoState.values().length];

    static {
        // Each entry has its own try, so if a constant is missing at run time the resulting
        // NoSuchFieldError leaves only that entry at 0 and the remaining entries are still filled.
        try {
            RECO_STATE_MAP[RecoState.MARKED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            RECO_STATE_MAP[RecoState.CORRECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            RECO_STATE_MAP[RecoState.EMPTY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            RECO_STATE_MAP[RecoState.UNDECIDED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Created here rather than at its declaration because this final field is assigned in the
        // static block.
        QUESTION_TYPE_MAP = new int[QuestionType.values().length];
        try {
            QUESTION_TYPE_MAP[QuestionType.BARCODE_QUESTION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.NUM_RECO_QUESTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.WILDCARD_QUESTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.FREETEXT_QUESTION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.PERMUTATION_QUESTION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.MULTI_SEL_QUESTION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.SINGLE_SEL_QUESTION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.K_PRIM.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.NUM_MATRIX_QUESTION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.PERSON_SELECTION_QUESTION.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.MATRIKEL.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.CALIBRATION.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            QUESTION_TYPE_MAP[QuestionType.RANKING_QUESTION.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
    }
}
