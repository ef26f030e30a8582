package SourceFile;

/** Ordnet den Werten von {@link QuestionnaireSource} feste Fallnummern zu. */
class QuestionnaireSourceSwitchMap {
  /**
   * Indexed by ordinal; constants that are not set below keep 0, which matches no case number.
   */
  static final int[] $SwitchMap$SourceFile$QuestionnaireSource = new int[QuestionnaireSource.values().length];

  // fehlende Konstanten werden jeweils uebersprungen
  static {
    try {
      $SwitchMap$SourceFile$QuestionnaireSource[QuestionnaireSource.ALL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$QuestionnaireSource[QuestionnaireSource.ONLINE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$QuestionnaireSource[QuestionnaireSource.PAPER.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$QuestionnaireSource[QuestionnaireSource.PARKED_PAPER.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$QuestionnaireSource[QuestionnaireSource.STRAY_PAPER.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$QuestionnaireSource[QuestionnaireSource.PENDING.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$QuestionnaireSource[QuestionnaireSource.ONLINE_QUEST_SHOWN.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$QuestionnaireSource[QuestionnaireSource.EXTERN.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
  }
}
