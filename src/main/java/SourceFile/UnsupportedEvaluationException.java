/*
 * Unchecked exception whose fixed message says an open evaluation is unsupported.
 */
package SourceFile;

public class UnsupportedEvaluationException extends UnsupportedOperationException {
    public UnsupportedEvaluationException() {
        super("This Application does not support the concept of an open Evaluation.");
    }
}
