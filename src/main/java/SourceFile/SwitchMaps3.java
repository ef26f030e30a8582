/*
 * Holds four int tables that turn enum constants into small case numbers. Each table has one slot
 * per ordinal of RowType, BackgroundScale, BackgroundType or QuestionType. The static block writes
 * 1, 2, 3 and so on into the slots of the listed constants, in listing order. Slots of constants
 * that are not listed keep Java's default 0.
 */
package SourceFile;

import de.talvano.common.pdf.QuestionType;

// lookup tables for switches over enum constants
class SwitchMaps3 {
    /**
     * Assigned in the static block only after the RowType, BackgroundScale and BackgroundType
     * tables are filled.
     */
    static final int[] $SwitchMap$de$talvano$common$pdf$QuestionType;
    static final int[] $SwitchMap$SourceFile$gnb;
    static final int[] $SwitchMap$SourceFile$gnc;
    /**
     * Unlike the other three, this table is created in its declaration, which runs before the
     * static block, so the block can write into it straight away.
     */
    static final int[] $SwitchMap$SourceFile$hhk = new int[RowType.values().length];

    static {
        // If a listed constant is missing from the enum at run time, naming it throws
        // NoSuchFieldError; the empty catch leaves that slot at 0 and lets the remaining entries
        // still be filled.
        try {
            // Case numbers follow this listing, not enum order: if DOZENT_SELECT had ordinal 5,
            // slot 5 would hold 1.
            $SwitchMap$SourceFile$hhk[RowType.DOZENT_SELECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.EXPLANATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.BATTERY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.IMAGE_FULL_WIDTH.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.MANUAL_PAPER_PAGE_BREAK.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Each number appears once per table, so a value read back identifies exactly one
            // listed constant, and 0 identifies none.
            $SwitchMap$SourceFile$hhk[RowType.QUESTION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.SCALE_FOOTER.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.SCALE_HEADING.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.SUB_HEADING.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.TITLE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.TUTOR_SELECT.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.MANUAL_PAPER_DISTANCE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.PERMUTATION_SELECTION.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.KEEP_TOGETHER_BLOCK_START.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.KEEP_TOGETHER_BLOCK_END.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.COLUMNS_BLOCK_START.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.COLUMNS_BLOCK_END.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.BLOCK_START.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$hhk[RowType.BLOCK_END.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Last RowType entry, which uses numbers 1 to 20; any further RowType constants keep
            // 0.
            $SwitchMap$SourceFile$hhk[RowType.ITERATING_DOZENT_SELECT.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        // The length comes from values(), so adding BackgroundScale constants grows the table, and
        // the new slots start at 0.
        $SwitchMap$SourceFile$gnc = new int[BackgroundScale.values().length];
        try {
            // BackgroundScale constants get 1 to 4 in the order ONE_LINE, SCALE, SCALE_75,
            // SCALE_50.
            $SwitchMap$SourceFile$gnc[BackgroundScale.ONE_LINE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$gnc[BackgroundScale.SCALE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$gnc[BackgroundScale.SCALE_75.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$gnc[BackgroundScale.SCALE_50.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Must be created before its first write: an entry placed above this line would index a
        // null array, and the NullPointerException is not caught, so class initialisation would
        // fail.
        $SwitchMap$SourceFile$gnb = new int[BackgroundType.values().length];
        try {
            $SwitchMap$SourceFile$gnb[BackgroundType.SMALL_SQUARES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$SourceFile$gnb[BackgroundType.SQUARES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Three BackgroundType entries, 1 to 3; all other BackgroundType slots stay 0.
            $SwitchMap$SourceFile$gnb[BackgroundType.MILLIMETER_SQUARES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Table for the imported de.talvano.common.pdf QuestionType enum.
        $SwitchMap$de$talvano$common$pdf$QuestionType = new int[QuestionType.values().length];
        try {
            $SwitchMap$de$talvano$common$pdf$QuestionType[QuestionType.MULTI_SEL_QUESTION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$de$talvano$common$pdf$QuestionType[QuestionType.SINGLE_SEL_QUESTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$de$talvano$common$pdf$QuestionType[QuestionType.K_PRIM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Example: if MATRIKEL had ordinal 3, index 3 would hold 4, while every unlisted
            // question type reads 0.
            $SwitchMap$de$talvano$common$pdf$QuestionType[QuestionType.MATRIKEL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$de$talvano$common$pdf$QuestionType[QuestionType.NUM_MATRIX_QUESTION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$de$talvano$common$pdf$QuestionType[QuestionType.NUM_RECO_QUESTION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$de$talvano$common$pdf$QuestionType[QuestionType.WILDCARD_QUESTION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$de$talvano$common$pdf$QuestionType[QuestionType.FREETEXT_QUESTION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$de$talvano$common$pdf$QuestionType[QuestionType.BARCODE_QUESTION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            // RANKING_QUESTION closes the list at 10.
            $SwitchMap$de$talvano$common$pdf$QuestionType[QuestionType.RANKING_QUESTION.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
    }
}
