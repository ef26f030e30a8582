package SourceFile;

/**
 * Anzahl der Spalten für Tabellendarstellung
 *
 */
public enum ColumnMode {
  /**
   * Number of count columns in the table; NONE adds none.
   */
  NONE, ONE_COLUMN, TWO_COLUMNS
}
