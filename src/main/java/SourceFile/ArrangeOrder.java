package SourceFile;

/**
 * Die Reihenfollge für die Anordnung
 * Spaltenweise oder zeilenweise
 *
 */
enum ArrangeOrder {
   /**
    * Zeilenweise
    */
   ROWS_FIRST,
   /**
    * Spaltenweise
    */
   COLS_FIRST
}
