package SourceFile;

// The mode the scoring widget is in
enum ScoringMode2 {
  /**
   * NORMAL selects and drags, ADD inserts, DEL removes, EDIT renames labels.
   */
  NORMAL,
  ADD,
  DEL,
  EDIT
}
