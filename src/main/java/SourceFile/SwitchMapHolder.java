/*
 * Holds three lookup tables that map enum ordinals to case numbers 1 to n, each sized by its
 * enum's constant count. The ValueFormat table is indexed by NumberColumnFormat, LayoutElementType
 * by RowType, and QuestionType by QuestionType3. Each entry is set in its own try block, so a
 * missing constant raises NoSuchFieldError only for that slot, which stays 0 while the rest still
 * fill. Slots of constants not listed also stay 0, so 0 means "no matching case". All tables are
 * filled once, when the class is first used.
 */
package SourceFile;

class SwitchMapHolder {
   static final int[] $SwitchMap$SourceFile$QuestionType;
   static final int[] $SwitchMap$SourceFile$LayoutElementType;
   /**
    * Created in its field initializer, before the static block runs; the other two tables are
    * created inside the block.
    */
   static final int[] $SwitchMap$SourceFile$ValueFormat = new int[NumberColumnFormat.values().length];

   static {
      try {
         // ONE_INT maps to 1, so a lookup by its ordinal yields 1.
         $SwitchMap$SourceFile$ValueFormat[NumberColumnFormat.ONE_INT.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$ValueFormat[NumberColumnFormat.ONE_PER_HASHGROUP.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$ValueFormat[NumberColumnFormat.FORMATTED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      // Sized by RowType's constant count, so any RowType ordinal is a valid index.
      $SwitchMap$SourceFile$LayoutElementType = new int[RowType.values().length];

      try {
         $SwitchMap$SourceFile$LayoutElementType[RowType.EXPLANATION.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$LayoutElementType[RowType.SUB_HEADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$LayoutElementType[RowType.IMAGE_FULL_WIDTH.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$LayoutElementType[RowType.QUESTION.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$LayoutElementType[RowType.TITLE.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$LayoutElementType[RowType.MANUAL_PAPER_DISTANCE.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$LayoutElementType[RowType.MANUAL_PAPER_PAGE_BREAK.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }

      // The seven listed QuestionType3 constants receive case numbers 1 to 7, in the order of the
      // blocks below.
      $SwitchMap$SourceFile$QuestionType = new int[QuestionType3.values().length];

      try {
         $SwitchMap$SourceFile$QuestionType[QuestionType3.FREETEXT.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$QuestionType[QuestionType3.MCHOICE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$QuestionType[QuestionType3.RANKING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$QuestionType[QuestionType3.NUMBER.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$QuestionType[QuestionType3.WILDCARD.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$QuestionType[QuestionType3.SCALED.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$SourceFile$QuestionType[QuestionType3.DATE.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }

   }
}
