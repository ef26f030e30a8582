/*
 * Gives each ResponseCountType constant a fixed case number from 1 to 8. The table is indexed by
 * ordinal, so the numbers stay the same even if the constants are reordered.
 */
package SourceFile;

/** Ordnet den Werten von {@link ResponseCountType} feste Fallnummern zu. */
class QuestionnaireSourceSwitchMap {
  /**
   * Sized to the number of constants; any slot not set below keeps 0, which matches none of the
   * case numbers.
   */
  static final int[] $SwitchMap$SourceFile$ResponseCountType = new int[ResponseCountType.values().length];

  // fehlende Konstanten werden jeweils uebersprungen
  static {
    try {
      $SwitchMap$SourceFile$ResponseCountType[ResponseCountType.ALL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$ResponseCountType[ResponseCountType.ONLINE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$ResponseCountType[ResponseCountType.PAPER.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$ResponseCountType[ResponseCountType.PARKED_PAPER.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$ResponseCountType[ResponseCountType.STRAY_PAPER.ordinal()] = 5;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$ResponseCountType[ResponseCountType.PENDING.ordinal()] = 6;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$ResponseCountType[ResponseCountType.ONLINE_QUEST_SHOWN.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$SourceFile$ResponseCountType[ResponseCountType.EXTERN.ordinal()] = 8;
    } catch (NoSuchFieldError e) {}
  }
}
