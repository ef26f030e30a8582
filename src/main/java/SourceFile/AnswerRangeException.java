/*
 * Signals a failure concerning answer ranges as a kind of data exception.
 */
package SourceFile;

/**
 * Exception concerning answer ranges.
 */
public class AnswerRangeException extends DataException {

  public AnswerRangeException(String message) {
    super(message);
  }

  public AnswerRangeException() {
  }
}
