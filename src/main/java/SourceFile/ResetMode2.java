package SourceFile;

/**
 * Modus, wie die Tabelle reloadet bzw. gefiltert werden soll
 *
 */
public enum ResetMode2 {
  /**
   * RESET rebuilds the table; RESET_WITH_FILTER also writes the current subset counts into it.
   */
  NONE, RESET, RESET_WITH_FILTER
}
