package SourceFile;

/**
 * The {@link ExamPhase} indicates the state of the exam part element dialog.
 */
public enum ExamPhase {
  /**
   * New element, not yet linked.
   */
  NEW,


  LINKED,


  EDITING
}
