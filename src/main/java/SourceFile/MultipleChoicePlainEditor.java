/*
 * Fixes both McQuestionEditor flags to false; all display behaviour comes from that superclass.
 */
package SourceFile;

/**
 * Plain read-only view of a multiple choice question, as the filter view shows it: the view of
 * {@link McQuestionEditor} without points and extra text.
 */
public class MultipleChoicePlainEditor extends McQuestionEditor {

  public MultipleChoicePlainEditor() {
    super(false, false);
  }
}
